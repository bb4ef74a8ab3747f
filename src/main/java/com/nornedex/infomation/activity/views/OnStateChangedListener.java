package com.nornedex.infomation.activity.views;

public interface OnStateChangedListener {
    /**
     * Receives the load-more and drop-down-refresh flags as they were before the change.
     */
    public void onStateChanged(boolean oldIsLoadMore, boolean oldIsDropDownRefresh);
}
