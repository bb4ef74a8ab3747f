/*
 * Callback for the moment a list stops scrolling.
 */
package com.nornedex.infomation.infolist.view.scroll.active;

public interface ScrollStateListener {
    void onScrollIdle();
}
