/*
 * Accepts the Glide RequestManager that MainListCardViewFactory passes to the card views it
 * creates.
 */
package com.nornedex.infomation.activity.views;

import com.bumptech.glide.RequestManager;

public interface GlideRequestManagerAware {
    public void setGlideRequestManager(RequestManager requestManager);
}
