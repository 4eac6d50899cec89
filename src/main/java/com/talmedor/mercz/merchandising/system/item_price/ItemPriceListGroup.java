/*
 * Holds one brand's item prices as a full list plus a visible, keyword-filtered list. The adapter
 * appends items with addChild while grouping, then calls filterChildrenWithKeyword to rebuild the
 * visible list. All child getters read only the visible list.
 */
package com.talmedor.mercz.merchandising.system.item_price;

import java.util.ArrayList;

public class ItemPriceListGroup {

    // Properties
    protected String mName;
    protected ArrayList<ItemPriceListData> mChildren;
    protected ArrayList<ItemPriceListData> mFilteredChildren;

    // Data properties
    private int mBrandId;
    private String mBrandName;

    public ItemPriceListGroup(int brandId, String brandName, ArrayList<ItemPriceListData> children) {
        super();

        mBrandId = brandId;
        mBrandName = brandName;
        mChildren = children;
        // Both fields start as the same list object. Children added through addChild therefore
        // show in the visible list until the first filter replaces it.
        mFilteredChildren = children;

        // The display name starts as the brand name but can be changed separately through setName.
        mName = brandName;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Getter setter
    //////////////////////////////////////////////////////////////////////////////
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns the filtered list, not the full one.
     */
    public ArrayList<ItemPriceListData> getChildren() {
        return mFilteredChildren;
    }

    public int getChildrenCount() {
        return mFilteredChildren.size();
    }

    public Object getChild(int index) {
        return mFilteredChildren.get(index);
    }

    /**
     * Clears any filter: both fields point at the given list again.
     */
    public void setChildren(ArrayList<ItemPriceListData> children) {
        mChildren = children;
        mFilteredChildren = children;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public void setBrandId(int brandId) {
        mBrandId = brandId;
    }

    public String getBrandName() {
        return mBrandName;
    }

    public void setBrandName(String brandName) {
        mBrandName = brandName;
    }

    public void addChild(ItemPriceListData child) {
        mChildren.add(child);
    }

    public boolean isMatchGroup(int brandId) {
        return mBrandId == brandId;
    }

    public void filterChildrenWithKeyword(String keyword) {
        // Builds a new list instead of clearing the old one, so mChildren stays untouched; each
        // item's isMatchKeyword decides whether it stays.
        mFilteredChildren = new ArrayList<>();

        for (ItemPriceListData data : mChildren) {
            if (data.isMatchKeyword(keyword)) {
                mFilteredChildren.add(data);
            }
        }
    }
}
