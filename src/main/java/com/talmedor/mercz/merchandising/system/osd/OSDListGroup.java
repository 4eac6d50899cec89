/*
 * Groups OSDListData items under one brand id and name, keeping a full child list and a
 * keyword-filtered view of it. The constructor and setChildren point both at the same list, so the
 * view shows everything until filterChildrenWithKeyword replaces it with a new list built from the
 * full one.
 */
package com.talmedor.mercz.merchandising.system.osd;

import java.util.ArrayList;

/**
 * Class for representing group of tasks
 */
public class OSDListGroup {

    // name of the group
    protected String mName;

    // elements of the group
    protected ArrayList<OSDListData> mChildren;

    // filtered  children
    protected ArrayList<OSDListData> mFilteredChildren;

    // brand id of the group
    private int mBrandId;

    // brand name of the group
    private String mBrandName;

    public OSDListGroup(int brandId, String brandName, ArrayList<OSDListData> children) {
        mBrandId = brandId;
        mBrandName = brandName;
        mChildren = children;
        // Shared instance: children added before any filter show up in the getters, but after
        // filtering they stay hidden until the next filter call.
        mFilteredChildren = children;
        mName = brandName;
    }

    public String getName() { return mName; }

    public void setName(String name) { mName = name; }

    /**
     * The count, index and list getters read the filtered view, so they reflect the most recent
     * filter.
     */
    public ArrayList<OSDListData> getChildren() { return mFilteredChildren; }

    public int getChildrenCount() { return mFilteredChildren.size(); }

    public Object getChild(int index) { return mFilteredChildren.get(index); }

    public void setChildren(ArrayList<OSDListData> children) {
        mChildren = children;
        mFilteredChildren = children;
    }

    public int getBrandId() { return mBrandId; }

    public void setBrandId(int brandId) { mBrandId = brandId; }

    public String getBrandName() { return mBrandName; }

    public void setBrandName(String brandName) { mBrandName = brandName; }

    public void addChild(OSDListData child) { mChildren.add(child); }

    public boolean isMatchGroup(int brandId) {
        return mBrandId == brandId;
    }

    // filter children with keyword
    public void filterChildrenWithKeyword(String keyword) {
        // A fresh list is built so the full list is never altered and filtering again with another
        // keyword starts from all children.
        mFilteredChildren = new ArrayList<OSDListData>();
        for (OSDListData child : mChildren) {
            if (child.isMatchKeyword(keyword))
                mFilteredChildren.add(child);
        }
    }
}
