/*
 * Feeds an expandable list with item prices grouped by brand. The constructor and updateDataSet
 * turn a flat list of ItemPriceListData into ItemPriceListGroup objects held in mItemPriceGroups.
 * updateDisplayWithKeyword narrows which groups are shown and which children each group exposes.
 * Every getter and view method reads mFilteredItemPriceGroups, so list positions refer to the
 * filtered view, and recycled views are refilled from the group name or child data.
 */
package com.talmedor.mercz.merchandising.system.item_price;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.util.ArrayList;

public class ItemPriceListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<ItemPriceListGroup> mItemPriceGroups = new ArrayList<>();
    /**
     * Groups currently shown. After updateDataSet this is the same list object as
     * mItemPriceGroups; only updateDisplayWithKeyword replaces it with a new, possibly smaller
     * list.
     */
    private ArrayList<ItemPriceListGroup> mFilteredItemPriceGroups = new ArrayList<>();

    public ItemPriceListAdapter(Context context, ArrayList<ItemPriceListData> itemPrices) {
        super();
        mContext = context;
        updateDataSet(itemPrices);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mFilteredItemPriceGroups.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false: after filtering, the
        // same position can hold a different item.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mFilteredItemPriceGroups.get(groupPosition).getChildrenCount();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemPriceCellView cellView;
        if (convertView != null) {
            // The cast relies on recycled child views being ItemPriceCellView instances created by
            // this adapter.
            cellView = (ItemPriceCellView) convertView;
        }
        else {
            cellView = new ItemPriceCellView(mContext);
        }

        ItemPriceListData itemPrice = (ItemPriceListData) mFilteredItemPriceGroups.get(groupPosition).getChild(childPosition);
        cellView.parseData(itemPrice);
        return cellView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFilteredItemPriceGroups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return mFilteredItemPriceGroups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemPriceGroupView groupView;
        if (convertView != null) {
            groupView = (ItemPriceGroupView) convertView;
        }
        else {
            groupView = new ItemPriceGroupView(mContext);
        }

        String title = mFilteredItemPriceGroups.get(groupPosition).getName();
        groupView.setGroupTitle(title);

        // Group views are reused, so the expand or collapse state is set on every bind; otherwise
        // a recycled header would keep the state of the group it last showed.
        if (isExpanded) {
            groupView.onExpand();
        }
        else {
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
        // Children cannot be selected while the app manager reports preview mode; otherwise every
        // child is selectable.
        if (AppManager.getInstance(mContext).isPreview()) {
            return false;
        }

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Data set manager
    ////////////////////////////////////////////////////////////////////////////
    public void updateDataSet(ArrayList<ItemPriceListData> itemPrices) {
        // Regrouping builds new groups, so any earlier keyword filter is dropped. Unlike
        // updateDisplayWithKeyword, this does not call notifyDataSetChanged.
        mItemPriceGroups = groupTask(itemPrices);
        mFilteredItemPriceGroups = mItemPriceGroups;
    }

    private ArrayList<ItemPriceListGroup> groupTask(ArrayList<ItemPriceListData> itemPrices) {
        ArrayList<ItemPriceListGroup> taskGroups = new ArrayList<>();

        // Brand ids 5, 7, 5 in the input give two groups: brand 5 with two items, then brand 7
        // with one. Groups appear in order of each brand's first item.
        for (ItemPriceListData itemPrice : itemPrices) {
            int brandId = itemPrice.getBrandId();
            String brandName = itemPrice.getBrandName();

            boolean isFound = false;
            for (ItemPriceListGroup group : taskGroups) {
                // Linear search over the groups built so far. The first group with a matching
                // brand id takes the item, so items keep their input order within a group.
                if (group.isMatchGroup(brandId)) {
                    group.addChild(itemPrice);
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                // cannot find the group yet, create one
                ArrayList<ItemPriceListData> newItemPrices = new ArrayList<>();
                newItemPrices.add(itemPrice);

                // The group name comes from the first item seen for this brand id; later items'
                // brand names are never compared.
                ItemPriceListGroup group = new ItemPriceListGroup(brandId, brandName, newItemPrices);
                taskGroups.add(group);
            }
        }

        return taskGroups;
    }

    public void updateDisplayWithKeyword(String keyword) {
        mFilteredItemPriceGroups = new ArrayList<>();

        for (ItemPriceListGroup group : mItemPriceGroups) {
            // Filtering changes each group in place by replacing its visible children, so the
            // group objects in mItemPriceGroups carry the filter too.
            group.filterChildrenWithKeyword(keyword);

            int childrenCount = group.getChildrenCount();
            // Groups left with no matching children are hidden entirely.
            if (childrenCount > 0) {
                mFilteredItemPriceGroups.add(group);
            }
        }

        notifyDataSetChanged();
    }
}
