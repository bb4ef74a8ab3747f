/*
 * Holds one list row's index, view and ListItem, which bind fills in, plus a flag for whether the
 * visible item changed. Two instances are equal when their index and view match. The ListItem and
 * the flag play no part in equals or hashCode.
 */
package com.nornedex.infomation.infolist.view.item;

import android.view.View;

public class ListItemData {
    /**
     * Boxed so that null can mean not yet bound; hasIndex and isValid test for this.
     */
    private Integer index;
    private View view;
    private ListItem listItem;
    private boolean visibleItemChanged;

    public ListItemData(){}

    /**
     * This unboxes index, so call it only after hasIndex is true; an unbound instance throws
     * NullPointerException here.
     */
    public int getIndex() {
        return index;
    }

    public View getView() {
        return view;
    }

    public ListItem getListItem() {
        return listItem;
    }

    /**
     * Overwrites all three fields and returns this, so one instance can be reused for each row and
     * the call can be chained.
     */
    public ListItemData bind(int index, View view, ListItem listItem) {
        this.index = index;
        this.view = view;
        this.listItem = listItem;
        return this;
    }

    public boolean hasIndex(){
        return index != null;
    }

    public boolean isValid(){
        return index !=null && view!=null && listItem!=null;
    }

    public void setVisibleItemChanged(boolean mIsVisibleItemChanged) {
        this.visibleItemChanged = mIsVisibleItemChanged;
    }

    public boolean isVisibleItemChanged() {
        return visibleItemChanged;
    }

    @Override
    public String toString() {
        return "ListItemData{" +
                "mIndexInAdapter=" + index +
                ", mView=" + view +
                ", mListItem=" + listItem +
                ", mIsVisibleItemChanged=" + visibleItemChanged +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListItemData data = (ListItemData) o;

        if (index != null ? !index.equals(data.index) : data.index != null) return false;
        return view != null ? view.equals(data.view) : data.view == null;

    }

    @Override
    public int hashCode() {
        int result = index != null ? index.hashCode() : 0;
        result = 31 * result + (view != null ? view.hashCode() : 0);
        return result;
    }
}
