/*
 * Feeds an ExpandableListView with stores grouped by area. The constructor and updateDataSet
 * bucket flat StoreListData rows into StoreListGroup objects sorted by area code.
 * updateDisplayWithKeyword narrows each group's children and keeps only the non-empty groups in a
 * separate filtered list, and every count, getter and view method reads that filtered list. Group
 * rows are StoreGroupView and child rows StoreCellView, and both are reused when the list passes
 * back a convertView.
 */
package com.talmedor.mercz.merchandising.system.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmedor.mercz.merchandising.system.manager.DataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoreListAdapter extends BaseExpandableListAdapter {
    /**
     * The full grouping is kept so that a later keyword can bring back groups an earlier one
     * removed; mFilteredStoreGroups is either this same list or a subset built from it.
     */
    private ArrayList<StoreListGroup> mStoreGroups = new ArrayList<StoreListGroup>();
    private ArrayList<StoreListGroup> mFilteredStoreGroups = new ArrayList<StoreListGroup>();
    private Context mContext;

    public StoreListAdapter(Context context, ArrayList<StoreListData> stores) {
        mContext = context;

        updateDataSet(stores);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mFilteredStoreGroups.get(groupPosition).getChild(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which shift whenever the filter changes; this is why
        // hasStableIds returns false.
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return mFilteredStoreGroups.get(groupPosition).getChildrenCount();
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        StoreCellView cellView;

        if (convertView != null) {
            cellView = (StoreCellView)convertView;
        } else {
            cellView = new StoreCellView(mContext);
        }

        StoreListData store = (StoreListData)mFilteredStoreGroups.get(groupPosition).getChild(childPosition);

        cellView.setStoreCode(store.getStoreCode());
        cellView.setAddress(store.getAddress());
        cellView.setPhone(store.getPhone());
        cellView.setopen(store.getOpeningHour());


        // Set Channel Image
        cellView.loadChannelImage(store.getThumbnail());

        //for visit info
        String getvisited = DataManager.getInstance(mContext).getvisited(store.getChannelCode(),store.getStoreCode());
        // An empty string from getvisited means no visit is recorded, and the visit line is hidden
        // with GONE; any other value is shown as the visit text.
        if(!getvisited.equals("")) {
            DataManager.getInstance(mContext).getosdjobdone(store.getChannelCode(),store.getStoreCode());
            cellView.setvisit(View.VISIBLE,getvisited);
        }else{
            cellView.setvisit(View.GONE,getvisited);
        }



        return cellView;
    }

    public Object getGroup(int groupPosition) {
        return mFilteredStoreGroups.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {
        return mFilteredStoreGroups.size();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        StoreGroupView groupView;

        if (convertView != null) {
            groupView = (StoreGroupView)convertView;
        } else {
            groupView = new StoreGroupView(mContext);
        }

        String areaName = mFilteredStoreGroups.get(groupPosition).getName();
        int noOfStore = getChildrenCount(groupPosition);

        groupView.setAreaName(areaName);
        groupView.setNoOfStore(noOfStore);

        if (isExpanded) {
            groupView.onExpand();
        } else {
            groupView.onCollapse();
        }

        return groupView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void updateDataSet(ArrayList<StoreListData> stores) {
        // This builds new group objects, so any keyword filter on the old groups is dropped and
        // all stores show. No notifyDataSetChanged is sent here, so a caller updating a list
        // already on screen must send it.
        mStoreGroups = groupStores(stores);
        mFilteredStoreGroups = mStoreGroups;
    }

    /**
     * Each store is matched against the existing groups by area name, ignoring case, and the first
     * store seen for an area fixes that group's name and code. Example: A(North, 02), B(north, 05)
     * and C(South, 01) give North[02: A, B] and South[01: C]; sorting puts South first.
     */
    private ArrayList<StoreListGroup> groupStores(ArrayList<StoreListData> stores) {
        ArrayList<StoreListGroup> storeGroups = new ArrayList<StoreListGroup>();

        for (StoreListData store : stores) {
            String areaName = store.getAreaName();
            String areaCode = store.getAreaCode();
            boolean isFound = false;

            for (StoreListGroup group : storeGroups) {
                if (group.getName().equalsIgnoreCase(areaName)) {
                        group.addChild(store);
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                ArrayList<StoreListData> newStores = new ArrayList<StoreListData>();
                newStores.add(store);

                StoreListGroup group = new StoreListGroup(areaName, areaCode, newStores);
                storeGroups.add(group);
            }
        }

        Collections.sort(storeGroups, new CodeComparator());

        return storeGroups;
    }

    /**
     * This is a string comparison, so codes sort lexicographically: "10" comes before "9".
     */
    public class CodeComparator implements Comparator<StoreListGroup> {
        public int compare(StoreListGroup left, StoreListGroup right) {
            return left.mCode.compareTo(right.mCode);
        }
    }

    public void updateDisplayWithKeyword(String keyword) {
        mFilteredStoreGroups = new ArrayList<StoreListGroup>();

        for (StoreListGroup group : mStoreGroups) {
            // Filtering changes each group in place: it replaces the group's visible children and
            // leaves its full child list intact.
            group.filterChildrenWithKeyword(keyword);

            if (group.getChildrenCount() > 0) {
                mFilteredStoreGroups.add(group);
            }
        }

        notifyDataSetChanged();
    }
}
