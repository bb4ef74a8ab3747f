package com.nornedex.infomation.activity.views.banners;

/**
 * Told which image of a Banner was tapped.
 */
public interface OnBannerClickListener {
    /**
     * @param position index of the tapped image in the list given to setImages, from 0
     */
    void onBannerClick(int position);
}
