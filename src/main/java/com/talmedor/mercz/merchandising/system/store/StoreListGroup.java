/*
 * Holds one area's stores for the expandable list: the full child list, plus a filtered view that
 * every read method returns. Both start as the same list object. filterChildrenWithKeyword
 * replaces the filtered view with a new list of matches and leaves the full list intact.
 */
package com.talmedor.mercz.merchandising.system.store;

import java.util.ArrayList;

public class StoreListGroup {
    protected String mName;
    protected String mCode;
    protected ArrayList<StoreListData> mChildren;
    protected ArrayList<StoreListData> mFilteredChildren;

    public StoreListGroup(String name, String code, ArrayList<StoreListData> children) {
        mName = name;
        mCode = code;
        mChildren = children;
        mFilteredChildren = children;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public ArrayList<StoreListData> getChildren() {
        return mFilteredChildren;
    }

    public int getChildrenCount() {
        return mFilteredChildren.size();
    }

    public Object getChild(int index) {
        return mFilteredChildren.get(index);
    }

    public void setChildren(ArrayList<StoreListData> children) {
        this.mChildren = children;
        this.mFilteredChildren = children;
    }

    /**
     * Only the full list is appended to. While no filter has run, it is the same object as the
     * filtered view, so the new child shows there too.
     */
    public void addChild(StoreListData child) {
        mChildren.add(child);
    }

    public void removeChild(StoreListData child) {
        mChildren.remove(child);
        mFilteredChildren.remove(child);
    }

    public void filterChildrenWithKeyword(String keyword) {
        // A fresh list is built from the full children each time, so successive keywords do not
        // narrow one another.
        mFilteredChildren = new ArrayList<StoreListData>();

        for (StoreListData store : mChildren) {
            if (store.isMatchKeyword(keyword)) {
                mFilteredChildren.add(store);
            }
        }
    }
}
