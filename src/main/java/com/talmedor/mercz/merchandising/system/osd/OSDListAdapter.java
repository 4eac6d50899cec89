/*
 * Feeds an expandable list with OSD records grouped by brand id, one group per distinct brand in
 * the order brands first appear in the input. updateDataSet rebuilds the groups from a flat list,
 * and updateDisplayWithKeyword narrows what is shown to groups that still have children after
 * filtering. Every position-based callback reads the filtered list, so group and child positions
 * always refer to what is currently displayed. The capture listener reaches only cells created
 * after it is set, because recycled cells keep the one they were built with.
 */
package com.talmedor.mercz.merchandising.system.osd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.util.ArrayList;

/**
 * Adapter for the task expandable list view
 */
public class OSDListAdapter extends BaseExpandableListAdapter {

    // context
    private Context mContext;

    // OSD groups
    private ArrayList<OSDListGroup> mOSDGroups = new ArrayList<OSDListGroup>();

    // filtered OSD groups
    private ArrayList<OSDListGroup> mFilteredOSDGroups = new ArrayList<OSDListGroup>();

    // capture picture listener
    private OSDFragment.CellCapturePictureListener mCapturePictureListener;

    /**
     * Groups the records immediately, but no capture listener exists yet, so
     * setCapturePictureListener has to run before the list first creates child cells for them to
     * receive it.
     */
    public OSDListAdapter(Context context, ArrayList<OSDListData> osds) {
        mContext = context;
        updateDataSet(osds);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mFilteredOSDGroups.get(groupPosition).getChild(childPosition);
    }

    /**
     * The id is only the position inside the group, so the same record can get a different id
     * after filtering; hasStableIds returning false is consistent with that.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mFilteredOSDGroups.get(groupPosition).getChildrenCount();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // initiate view
        OSDCellView v;

        // check if can be reused
        if (convertView != null)
            v = (OSDCellView)convertView;
        else {
            // Only a freshly created cell is handed the listener; a recycled convertView keeps
            // whatever listener it got when it was first created.
            v = new OSDCellView(mContext);
            v.setCapturePictureListener(mCapturePictureListener);
        }

        // set data
        OSDListData osd = (OSDListData) mFilteredOSDGroups.get(groupPosition).getChild(childPosition);
        // Rebinding happens on every call, so a recycled cell always shows the record for its
        // current position rather than stale data.
        v.parseData(osd);

        // return view
        return v;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFilteredOSDGroups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return mFilteredOSDGroups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // initiate view
        OSDGroupView v;

        // check if can be reused
        if (convertView != null)
            v = (OSDGroupView)convertView;
        else
            v = new OSDGroupView(mContext);

        // set data
        String title = mFilteredOSDGroups.get(groupPosition).getName();
        v.setGroupTitle(title);

        // Both branches are needed because a recycled group view may still show the opposite
        // expansion state from its previous position.
        if (isExpanded)
            v.onExpand();
        else
            v.onCollapse();

        // return view
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // In preview mode children report as not selectable, so child clicks are not delivered.
        if (AppManager.getInstance(mContext).isPreview())
            return false;
        return true;
    }

    public OSDFragment.CellCapturePictureListener getCapturePictureListener() {
        return mCapturePictureListener;
    }

    public void setCapturePictureListener(OSDFragment.CellCapturePictureListener listener) {
        mCapturePictureListener = listener;
    }

    // update data set
    public void updateDataSet(ArrayList<OSDListData> osds) {
        // update data set
        mOSDGroups = groupTask(osds);
        // The filtered list is the same object as the full list, so every group is shown until a
        // keyword is applied; this method does not call notifyDataSetChanged itself.
        mFilteredOSDGroups = mOSDGroups;
    }

    // group task
    private ArrayList<OSDListGroup> groupTask(ArrayList<OSDListData> osds) {

        // Builds groups with a linear scan of the groups found so far, so the cost grows with
        // records times brands. Example: brand ids 3, 5, 3 give two groups, brand 3 holding the
        // first and third records and brand 5 the second. A group's name comes from the first
        // record of that brand; names on later records of the same brand are ignored.
        ArrayList<OSDListGroup> taskGroups = new ArrayList<OSDListGroup>();

        for (OSDListData osd : osds) {
            int brandId = osd.getBrandId();
            String brandName = osd.getBrandName();
            boolean isFound = false;
            for (OSDListGroup group : taskGroups) {
                if (group.isMatchGroup(brandId)) {
                    group.addChild(osd);
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                ArrayList<OSDListData> newOSDs = new ArrayList<OSDListData>();
                newOSDs.add(osd);
                OSDListGroup group = new OSDListGroup(brandId, brandName, newOSDs);
                taskGroups.add(group);
            }
        }

        // return result
        return taskGroups;
    }

    // update display with filter
    public void updateDisplayWithKeyword(String keyword) {
        mFilteredOSDGroups = new ArrayList<OSDListGroup>();
        for (OSDListGroup group : mOSDGroups) {
            // The filter is applied to the group objects held in mOSDGroups, and groups left empty
            // stay in that list, so every call re-filters every brand.
            group.filterChildrenWithKeyword(keyword);
            if (group.getChildrenCount() > 0)
                mFilteredOSDGroups.add(group);
        }

        // Needed because mFilteredOSDGroups was replaced with a new list the view has not seen
        // yet.
        notifyDataSetChanged();
    }
}
