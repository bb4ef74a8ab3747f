package com.nornedex.infomation.infolist.view;

/**
 * Implemented by a screen that plays a like animation when one of its cards is liked.
 */
public interface LikeAnimListener {
    void startLikeAnim();
}
