/*
 * Groups one brand's list entries, keeping the full child list beside a keyword-filtered view that
 * every child getter reads. Both fields share one list until filterChildrenWithKeyword runs, so
 * added children show up at once; after filtering, they appear only on the next filter call.
 */
package com.talmedor.mercz.merchandising.system.psp_4;

import java.util.ArrayList;

public class PSP4ListGroup {
    private int mBrandId;
    private String mBrandName;

    protected String mName;
    protected ArrayList<PSP4ListData> mChildren;
    protected ArrayList<PSP4ListData> mFilteredChildren;

    public PSP4ListGroup(int brandId, String brandName, ArrayList<PSP4ListData> children) {
        mBrandId = brandId;
        mBrandName = brandName;
        mChildren = children;
        // Same list instance, so a new group starts unfiltered.
        mFilteredChildren = children;

        // The display name starts as the brand name; setBrandName later leaves it unchanged.
        mName = brandName;
    }

    public String getName() {
        return mName;
    }

    public void setName (String name) {
        mName = name;
    }

    public ArrayList<PSP4ListData> getChildren() {
        return mFilteredChildren;
    }

    public int getChildrenCount() {
        return mFilteredChildren.size();
    }

    public Object getChild(int index) {
        return mFilteredChildren.get(index);
    }

    public void setChildren(ArrayList<PSP4ListData> children) {
        this.mChildren = children;
        // Also drops any active filter.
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

    public void addChild(PSP4ListData child) {
        mChildren.add(child);
    }

    public boolean isMatchGroup(int brandId) {
        return mBrandId == brandId;
    }

    public void filterChildrenWithKeyword(String keyword) {
        // A fresh list, so clearing it never empties mChildren.
        mFilteredChildren = new ArrayList<>();
        for (PSP4ListData child : mChildren) {
            if (child.isMatchKeyword(keyword)) {
                mFilteredChildren.add(child);
            }
        }
    }
}
