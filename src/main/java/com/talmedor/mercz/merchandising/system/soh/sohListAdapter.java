/*
 * Turns a flat list of SOHListData items into an expandable list with one group per brand id.
 * Groups appear in the order each brand is first seen. The constructor and updateDataSet build the
 * full group list, and the displayed list then points at that same list object.
 * updateDisplayWithKeyword rebuilds the displayed list from the groups that still have children
 * after the keyword filter, then notifies the view. Every list callback reads only the displayed
 * list.
 */
package com.talmedor.mercz.merchandising.system.soh;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmedor.mercz.merchandising.system.manager.AppManager;
import com.talmedor.mercz.merchandising.system.oos_check.OOSCheckGroupView;

import java.util.ArrayList;

public class sohListAdapter extends BaseExpandableListAdapter {
    private ArrayList<SOHListGroup> mOOSGroups = new ArrayList<SOHListGroup>();
    /**
     * This is the list the view reads. After updateDataSet it is the same object as mOOSGroups;
     * after filtering it is a new list holding a subset of the same group objects.
     */
    private ArrayList<SOHListGroup> mFilteredOOSGroups = new ArrayList<SOHListGroup>();
    private Context mContext;

    public sohListAdapter(Context context, ArrayList<SOHListData> oosChecks) {
        mContext = context;
        updateDataSet(oosChecks);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mFilteredOOSGroups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mFilteredOOSGroups.get(groupPosition).getChildrenCount();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        sohCellView cellView;
        // A recycled view is cast to sohCellView, so this only holds while every child row this
        // adapter supplies is a sohCellView.
        if (convertView != null) {
            cellView = (sohCellView) convertView;
        } else {
            cellView = new sohCellView(mContext);
        }
        SOHListData oosCheck = (SOHListData) mFilteredOOSGroups.get(groupPosition).getChild(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OOSCheckGroupView groupView;
        // As with child rows, a recycled group view must be an OOSCheckGroupView for this cast to
        // succeed.
        if (convertView != null) {
            groupView = (OOSCheckGroupView)convertView;
        } else {
            groupView = new OOSCheckGroupView(mContext);
        }

        String title = mFilteredOOSGroups.get(groupPosition).getName();
        groupView.setGroupTitle(title);
        if (isExpanded) {
            groupView.onExpand();
        } else {
            groupView.onCollapse();
        }
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are selectable only when the app is not in preview mode.
        return !AppManager.getInstance(mContext).isPreview();
    }

    public void updateDataSet(ArrayList<SOHListData> oosChecks) {
        // Grouping starts from scratch, so the displayed list goes back to every group with no
        // keyword filter applied.
        mOOSGroups = groupTask(oosChecks);
        mFilteredOOSGroups = mOOSGroups;
    }

    private ArrayList<SOHListGroup> groupTask(ArrayList<SOHListData> oosChecks) {
        ArrayList<SOHListGroup> taskGroups = new ArrayList<SOHListGroup>();

        // Each item is matched by a linear scan of the groups built so far. For example, brand ids
        // 5, 7, 5 give two groups: group 5 holds the first and third items, and group 7 holds the
        // second. The name of the first item seen for a brand becomes the group's name.
        for (SOHListData oosCheck:oosChecks) {
            int brandId = oosCheck.getBrandId();
            String brandName = oosCheck.getBrandName();
            boolean isFound = false;
            for (SOHListGroup group:taskGroups) {
                if (group.isMatchGroup(brandId)) {
                    group.addChild(oosCheck);
                    isFound = true;
                    break;
                }
            }
            if (isFound) {
                continue;
            }
            ArrayList<SOHListData> newOOSChecks = new ArrayList<SOHListData>();
            newOOSChecks.add(oosCheck);
            SOHListGroup group = new SOHListGroup(brandId, brandName, newOOSChecks);
            taskGroups.add(group);
        }

        return taskGroups;
    }

    public void updateDisplayWithKeyword(String keyword) {
        mFilteredOOSGroups = new ArrayList<SOHListGroup>();
        for (SOHListGroup group:mOOSGroups) {
            // The group is filtered in place, and only groups that still have at least one child
            // are added. This hides empty brands instead of showing headers with no rows.
            group.filterChildrenWithKeyword(keyword);
            if (group.getChildrenCount() > 0) {
                mFilteredOOSGroups.add(group);
            }
        }
        notifyDataSetChanged();
    }
}
