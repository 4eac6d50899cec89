/*
 * Feeds an expandable list with check items grouped by brand id: one header per brand and one row
 * per item. The constructor and updateDataSet build the full group list, and
 * updateDisplayWithKeyword narrows it to groups that still have matching children. Every getter
 * reads only the filtered list, so positions always refer to what is on screen. Groups are shared
 * between the full and filtered lists, and filtering rewrites each group's visible children in
 * place. Rows can be tapped only while the app manager is not in preview mode.
 */
package com.talmedor.mercz.merchandising.system.oos_check;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.util.ArrayList;

public class OOSCheckListAdapter extends BaseExpandableListAdapter {

	private Context mContext = null;
	private ArrayList<OOSCheckListGroup> mOOSGroups = new ArrayList<OOSCheckListGroup>();
	/**
	 * Starts as the same list object as mOOSGroups; only keyword filtering replaces it with a new,
	 * shorter list.
	 */
	private ArrayList<OOSCheckListGroup> mFilteredOOSGroups = new ArrayList<OOSCheckListGroup>();

	public OOSCheckListAdapter(Context context,ArrayList<OOSCheckListData> oosChecks) {
		mContext = context;
		updateDataSet(oosChecks);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mFilteredOOSGroups.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mFilteredOOSGroups.get(groupPosition).getChildrenCount();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		OOSCheckCellView cellView;
		// A recycled row is reused, and the cast assumes recycled child views are ones this method
		// created.
		if (convertView != null) {
			cellView = (OOSCheckCellView) convertView;
		}
		else{
			cellView = new OOSCheckCellView(mContext);
		}
		OOSCheckListData oosCheck = (OOSCheckListData) mFilteredOOSGroups.get(groupPosition).getChild(childPosition);
		cellView.parseData(oosCheck);
		cellView.setBackgroundColor(Color.TRANSPARENT);
		return cellView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mFilteredOOSGroups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return mFilteredOOSGroups.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		OOSCheckGroupView groupView;
		if (convertView != null) {
			groupView = (OOSCheckGroupView) convertView;
		}else{
			groupView = new OOSCheckGroupView(mContext);
		}
		String title = mFilteredOOSGroups.get(groupPosition).getName();
		groupView.setGroupTitle(title);
		// The expanded or collapsed look is reapplied on every bind, because a recycled header may
		// still show the other state.
		if (isExpanded) {
			groupView.onExpand();
		}else{
			groupView.onCollapse();
		}
		return groupView;
	}

	/**
	 * Ids are plain positions, so after a filter the same id can point at a different item; stable
	 * ids therefore cannot be promised.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
        return !AppManager.getInstance(mContext).isPreview();
	}

	/**
	 * Regroups from scratch and drops any active filter. It does not call notifyDataSetChanged, so
	 * a caller replacing data after construction must notify the list itself.
	 */
	public void updateDataSet(ArrayList<OOSCheckListData> oosChecks){
		mOOSGroups = groupTask(oosChecks);
		mFilteredOOSGroups = mOOSGroups;
	}

	/**
	 * Groups appear in order of each brand id's first appearance, and each group keeps the brand
	 * name of its first item. Example: items with brand ids 5, 7, 5 give [5: first and third item,
	 * 7: second item]. Each item is checked against every existing group, so the cost grows with
	 * items times groups.
	 */
	private ArrayList<OOSCheckListGroup> groupTask(ArrayList<OOSCheckListData> oosChecks){
		ArrayList<OOSCheckListGroup> taskGroups = new ArrayList<OOSCheckListGroup>();
		for (OOSCheckListData oosCheck : oosChecks) {
			int brandId = oosCheck.getBrandId();
			String brandName = oosCheck.getBrandName();
			boolean isFound = false;
			for (OOSCheckListGroup group : taskGroups) {
				if (group.isMatchGroup(brandId)) {
					group.addChild(oosCheck);
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				ArrayList<OOSCheckListData> newOOSChecks = new ArrayList<OOSCheckListData>();
				newOOSChecks.add(oosCheck);
				OOSCheckListGroup group = new OOSCheckListGroup(brandId,brandName,newOOSChecks);
				taskGroups.add(group);
			}
		}
		return taskGroups;
	}

	/**
	 * Groups left with no matching children are dropped, so their headers disappear. An empty
	 * keyword matches every item and restores the full list.
	 */
	public void updateDisplayWithKeyword(String keyword){
		mFilteredOOSGroups = new ArrayList<OOSCheckListGroup>();
		for (OOSCheckListGroup group: mOOSGroups) {
			group.filterChildrenWithKeyword(keyword);
			if (group.getChildrenCount() > 0) {
				mFilteredOOSGroups.add(group);
			}
		}
		notifyDataSetChanged();
	}
}
