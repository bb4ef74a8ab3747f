package com.nornedex.infomation.infolist.player;

/**
 * Told the size of the video the list player shows, in pixels.
 */
public interface VideoSizeListener {

    void onVideoSizeChanged(int width, int height);
}
