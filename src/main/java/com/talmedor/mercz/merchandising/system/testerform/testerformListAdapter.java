/*
 * Backs the expandable list by grouping items into one group per brand id and keeping two lists:
 * every group, and the groups shown after filtering. updateDataSet rebuilds the groups and shows
 * all of them; updateDisplayWithKeyword filters each group's children, keeps only groups left with
 * children and tells the list view to redraw. Every position the list view asks about is read from
 * the filtered list, so positions refer to what is on screen.
 */
package com.talmedor.mercz.merchandising.system.testerform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.util.ArrayList;

public class testerformListAdapter extends BaseExpandableListAdapter {

    private ArrayList<testerformListGroup> mTesterformGroups;
    private ArrayList<testerformListGroup> mFilteredTesterformGroups;
    private Context mContext;

    public testerformListAdapter(Context context, ArrayList<testerformListData> tasks){
        mTesterformGroups = new ArrayList<testerformListGroup>();
        mFilteredTesterformGroups = new ArrayList<testerformListGroup>();
        mContext = context;

        // parse task into groups
        updateDataSet(tasks);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mFilteredTesterformGroups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, which shift when the filter changes, and hasStableIds returns false
        // to match.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mFilteredTesterformGroups.get(groupPosition).getChildrenCount();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        testerformCellView cellView;

        // reuse or create new view
        if(convertView != null){
            // A recycled view is cast to testerformCellView, the only child view type this adapter
            // creates.
            cellView = (testerformCellView)convertView;
        }
        else{
            cellView = new testerformCellView(mContext);
        }

        // setup cell view
        testerformListData testerform = (testerformListData) mFilteredTesterformGroups.get(groupPosition).getChild(childPosition);
        cellView.parseData(testerform);

        return cellView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFilteredTesterformGroups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return mFilteredTesterformGroups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        testerformGroupView groupView;
        if(convertView != null){
            groupView = (testerformGroupView)convertView;
        }
        else{
            groupView = new testerformGroupView(mContext);
        }

        // set title and expand state to the layout
        String title = mFilteredTesterformGroups.get(groupPosition).getName();
        groupView.setGroupTitle(title);
        if(isExpanded){
            groupView.onExpand();
        }
        else{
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
        // children are not selectable in preview mode
        return !AppManager.getInstance(mContext).isPreview();
    }

    //==============================================================================================
    // Methods
    //==============================================================================================

    public void updateDataSet(ArrayList<testerformListData> testerforms){

        // group tasks
        mTesterformGroups = groupTask(testerforms);

        // show all groups until a filter is applied
        mFilteredTesterformGroups = mTesterformGroups;
    }

    /**
     * Groups items by brand id in order of first appearance, keeping each item's order inside its
     * group; a group's name comes from its first item. For example, items of brands 5, 7, 5 give
     * two groups: 5 with the first and third items, then 7 with the second.
     */
    private ArrayList<testerformListGroup> groupTask(ArrayList<testerformListData> testerforms){
        ArrayList<testerformListGroup> taskGroups = new ArrayList<testerformListGroup>();

        for(testerformListData testerform : testerforms){
            int brandId = testerform.getBrandId();
            String brandName = testerform.getBrandName();
            // find is there existing group, if no, create new
            boolean isFound = false;
            for(testerformListGroup group : taskGroups){
                // Linear search over the groups built so far, so cost grows with items times
                // groups.
                if(group.isMatchGroup(brandId)){
                    // add the item to the brand group
                    group.addChild(testerform);
                    isFound = true;
                    break;
                }
            }

            // if reach here, create new group
            if(!isFound){
                ArrayList<testerformListData> newtesterforms = new ArrayList<testerformListData>();
                newtesterforms.add(testerform);
                testerformListGroup group = new testerformListGroup(brandId, brandName, newtesterforms);
                taskGroups.add(group);
            }
        }

        return taskGroups;
    }

    public void updateDisplayWithKeyword(String keyword){

        // A fresh list is built each time, so filtering never shrinks the full group list.
        mFilteredTesterformGroups = new ArrayList<testerformListGroup>();

        // keep group if there's at least 1 matching child
        for(testerformListGroup group : mTesterformGroups){
            // filter the child
            group.filterChildrenWithKeyword(keyword);
            // Groups left with no matching children are hidden instead of shown empty.
            if(group.getChildrenCount() > 0){
                mFilteredTesterformGroups.add(group);
            }
        }

        this.notifyDataSetChanged();
    }
}
