/*
 * Feeds an expandable list with items grouped by brand. updateDataSet buckets PSP4ListData rows
 * into PSP4ListGroup objects, and every position-based callback reads from mFilteredPSPGroups, so
 * headers and cells always reflect the current filter. updateDisplayWithKeyword rebuilds that
 * filtered list from mPSPGroups and asks the list to redraw. Cells cannot be selected while
 * AppManager reports preview mode.
 */
package com.talmedor.mercz.merchandising.system.psp_4;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.util.ArrayList;

public class PSP4ListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Every brand group built by the last updateDataSet call; keyword filtering always starts from
     * this list.
     */
    private ArrayList<PSP4ListGroup> mPSPGroups = new ArrayList<>();
    /**
     * Groups currently shown. Right after updateDataSet this is the same list object as
     * mPSPGroups, not a copy.
     */
    private ArrayList<PSP4ListGroup> mFilteredPSPGroups = new ArrayList<>();

    public PSP4ListAdapter(Context context, ArrayList<PSP4ListData> psps)
    {
        mContext = context;

        updateDataSet(psps);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mFilteredPSPGroups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mFilteredPSPGroups.get(groupPosition).getChildrenCount();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PSP4CellView cellView;
        if (convertView != null) {
            // A recycled view is assumed to be a cell created by this method; any other view type
            // would fail this cast.
            cellView = (PSP4CellView) convertView;
        } else {
            cellView = new PSP4CellView(mContext);
        }

        PSP4ListData psp = (PSP4ListData)mFilteredPSPGroups.get(groupPosition).getChild(childPosition);
        cellView.parseData(psp);

        return cellView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFilteredPSPGroups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return mFilteredPSPGroups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PSP4GroupView groupView;
        if (convertView != null) {
            // Same reuse rule as for cells: a recycled header must be a PSP4GroupView. The expand
            // or collapse call runs on every bind, because a reused view may carry the other
            // state.
            groupView = (PSP4GroupView) convertView;
        } else {
            groupView = new PSP4GroupView(mContext);
        }

        String title = mFilteredPSPGroups.get(groupPosition).getName();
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
        // Group and child ids are positions within the filtered data, so they shift whenever the
        // filter changes; reporting false keeps the list from treating them as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return !AppManager.getInstance(mContext).isPreview();
    }

    public void updateDataSet(ArrayList<PSP4ListData> psps) {
        mPSPGroups = groupTask(psps);
        // Resets filtering, so the full grouping becomes the displayed list again. Callers must
        // notify the list themselves, since this method does not call notifyDataSetChanged.
        mFilteredPSPGroups = mPSPGroups;
    }

    /**
     * Buckets rows by brand id with a linear scan over the groups found so far. Groups follow the
     * order in which each brand first appears, rows keep their input order inside a group, and a
     * group's name comes from its first row. For brand ids 5, 3, 5 with rows a, b, c the result is
     * [5: a, c], [3: b].
     */
    private ArrayList<PSP4ListGroup> groupTask(ArrayList<PSP4ListData> psps) {
        ArrayList<PSP4ListGroup> taskGroups = new ArrayList<>();
        for (PSP4ListData psp : psps) {
            int groupId = psp.getBrandId();
            String groupName = psp.getBrandName();
            Log.i("djskjdska", groupName);
            boolean isFound = false;
            for (PSP4ListGroup group : taskGroups) {
                if (group.isMatchGroup(groupId)) {
                    group.addChild(psp);
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                ArrayList<PSP4ListData> newPSPs = new ArrayList<>();
                newPSPs.add(psp);
                PSP4ListGroup group = new PSP4ListGroup(
                        groupId, groupName, newPSPs);
                taskGroups.add(group);
            }
        }

        return taskGroups;
    }

    public void updateDisplayWithKeyword(String keyword) {
        // A fresh list is built so that mPSPGroups itself never loses a group. Groups left with
        // zero children after filtering are dropped from the display.
        mFilteredPSPGroups = new ArrayList<>();
        for (PSP4ListGroup group : mPSPGroups) {
            group.filterChildrenWithKeyword(keyword);
            if (group.getChildrenCount() > 0) {
                mFilteredPSPGroups.add(group);
            }
        }

        notifyDataSetChanged();
    }
}
