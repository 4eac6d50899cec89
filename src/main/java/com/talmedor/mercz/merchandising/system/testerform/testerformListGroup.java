/*
 * Holds one brand's list of testerform entries and a keyword-filtered view of them, which is the
 * list the accessors read. The constructor and setChildren point both fields at the same list, so
 * getChildren and the count show every child until filterChildrenWithKeyword builds a separate
 * list of matches.
 */
package com.talmedor.mercz.merchandising.system.testerform;

import java.util.ArrayList;

public class testerformListGroup {

    protected String mName;
    private int mBrandId;
    private String mBrandName;
    protected ArrayList<testerformListData> mChildren;
    protected ArrayList<testerformListData> mFilteredChildren;

    public testerformListGroup(int brand_id, String brand_name, ArrayList<testerformListData> children) {
        mBrandId = brand_id;
        mBrandName = brand_name;
        mChildren = children;
        mFilteredChildren = children;
        // The display name starts as the brand name, but setName changes only mName and leaves
        // mBrandName as it was.
        mName = brand_name;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public ArrayList<testerformListData> getChildren() {
        return mFilteredChildren;
    }

    public int getChildrenCount() {
        return mFilteredChildren.size();
    }

    /**
     * The position indexes the filtered view, not the full list, and one past its size throws
     * IndexOutOfBoundsException.
     */
    public Object getChild(int childPosition) {
        return mFilteredChildren.get(childPosition);
    }

    public void setChildren(ArrayList<testerformListData> children) {
        mChildren = children;
        mFilteredChildren = children;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public void setBrandId(int id) {
        mBrandId = id;
    }

    public String getBrandName() {
        return mBrandName;
    }

    public void setBrandName(String brand_name) {
        mBrandName = brand_name;
    }

    public void addChild(testerformListData testerform) {
        // Before any filter the view is this same list, so the child shows at once; after a filter
        // it shows only once the next filter call runs.
        mChildren.add(testerform);
    }

    public boolean isMatchGroup(int id) {
        return (mBrandId == id);
    }

    public void filterChildrenWithKeyword(String keyword) {
        // A fresh list on each call means filtering never removes anything from mChildren, so a
        // broader keyword later brings entries back.
        mFilteredChildren = new ArrayList<testerformListData>();
        for (testerformListData testerform : mChildren) {
            if (testerform.isMatchKeyword(keyword)) {
                mFilteredChildren.add(testerform);
            }
        }
    }

}
