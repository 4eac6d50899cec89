/*
 * Holds one brand's check items for the expandable list: the full list of children plus the
 * filtered subset that the adapter reads. The adapter creates a group with the brand's first item,
 * appends later items with addChild, and narrows the visible children with
 * filterChildrenWithKeyword.
 */
package com.talmedor.mercz.merchandising.system.oos_check;

import java.util.ArrayList;

public class OOSCheckListGroup {

	protected String mName;
	protected ArrayList<OOSCheckListData> mChildren;
	protected ArrayList<OOSCheckListData> mFilteredChildren;

	private int mBrandId;
	private String mBrandName;

	public OOSCheckListGroup(int brandId, String brandName, ArrayList<OOSCheckListData> children){
		mBrandId = brandId;
		mBrandName = brandName;
		mChildren = children;
		// Both fields start as the same list, so items appended through addChild count as visible
		// until the first filter replaces mFilteredChildren with a separate list.
		mFilteredChildren = children;
		mName = brandName;
	}

	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	/**
	 * Returns the filtered children, not the full set.
	 */
	public ArrayList<OOSCheckListData> getChildren() {
		return mFilteredChildren;
	}
	public int getChildrenCount() {
		return this.mFilteredChildren.size();
	}

	public Object getChild(int index){
		return mFilteredChildren.get(index);
	}
	public void setChildren(ArrayList<OOSCheckListData> children) {
		this.mChildren = children;
		mFilteredChildren = children;
	}

	public int getBrandId() {
		return mBrandId;
	}

	public void setBrandId(int brandId) {
		this.mBrandId = brandId;
	}

	public String getBrandName() {
		return mBrandName;
	}

	public void setBrandName(String brandName) {
		this.mBrandName = brandName;
	}

	public void addChild(OOSCheckListData child){
		mChildren.add(child);
	}

	public boolean isMatchGroup(int brandId){
		return mBrandId == brandId;
	}


	/**
	 * Each call rebuilds from the full list, so a new keyword replaces the previous filter instead
	 * of narrowing it further.
	 */
	public void filterChildrenWithKeyword(String keyword){
		mFilteredChildren = new ArrayList<OOSCheckListData>();
		for (OOSCheckListData oosCheck : mChildren) {
			if (oosCheck.isMatchKeyword(keyword)) {
				mFilteredChildren.add(oosCheck);
			}
		}
	}
}
