/*
 * Holds one brand's SOHListData items together with a filtered view of them that every child
 * accessor reads. The constructor and setChildren point the full and filtered lists at the same
 * list. filterChildrenWithKeyword swaps in a new list holding only the items whose isMatchKeyword
 * accepts the keyword, so later counts and positions refer to the filtered items.
 */
package com.talmedor.mercz.merchandising.system.soh;

import java.util.ArrayList;

public class SOHListGroup {
    private int mBrandId;
    private String mBrandName;
    protected String mName;
    protected ArrayList<SOHListData> mChildren;
    protected ArrayList<SOHListData> mFilteredChildren;

    public SOHListGroup(int brandId, String brandName, ArrayList<SOHListData> children) {
        mBrandId = brandId;
        mBrandName = brandName;
        mChildren = children;
        mFilteredChildren = children;
        mName = brandName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public ArrayList<SOHListData> getChildren() {
        return mFilteredChildren;
    }

    public int getChildrenCount() {
        return mFilteredChildren.size();
    }

    public Object getChild(int pos) {
        return mFilteredChildren.get(pos);
    }

    public void setChildren(ArrayList<SOHListData> children) {
        mChildren = children;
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

    /**
     * Adds to the full list only. Before any filtering both fields share one list, so the item
     * shows at once; after filtering it stays hidden until the filter runs again.
     */
    public void addChild(SOHListData child) {
        mChildren.add(child);
    }

    public boolean isMatchGroup(int brandId) {
        return mBrandId == brandId;
    }

    public void filterChildrenWithKeyword(String keyword) {
        mFilteredChildren = new ArrayList<>();
        for (SOHListData data : mChildren) {
            if (data.isMatchKeyword(keyword)) {
                mFilteredChildren.add(data);
            }
        }
    }
}
