/*
 * Scales and fades each tab's title and indicator using the item's position value and the progress
 * set through GalleryTabLayout.setUpRadio. A larger position value shrinks and fades the title.
 * Progress fades unselected titles and the indicator out, and slightly shrinks the selected title.
 */
package com.nornedex.infomation.activity.views.gallery;

import android.view.View;

import com.nornedex.infomation.R;

public class TabTransformer implements GalleryLayoutManager.PageTransformer {

    float progress = 0f;

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void transformItem(GalleryLayoutManager lm, View v, View parent, float position) {

        View titleView = parent.findViewById(R.id.tv_tab_title);
        View indicatorView = parent.findViewById(R.id.indicator);

        // An item counts as selected only when v and parent are the same view.
        boolean isItemSelected = (v == parent);

        // A centered pivot makes the scaling shrink toward the middle rather than the top-left
        // corner.
        titleView.setPivotX(titleView.getWidth() / 2f);
        titleView.setPivotY(titleView.getHeight() / 2f);

        // Example: at |position| 0.5 with progress 0.5, an unselected title gets scale 0.9 and
        // alpha 0.75 * 0.5 = 0.375, and the indicator alpha is 0.5 * 0.5 = 0.25.
        float scale = 1 - 0.2f * Math.abs(position);
        float alpha = 1 - 0.5f * Math.abs(position);

        if (!isItemSelected) {
            alpha = alpha * (1f - progress);
        } else {
            scale = scale * (1 - 0.1f * progress);
        }

        titleView.setScaleX(scale);
        titleView.setScaleY(scale);
        titleView.setAlpha(alpha);

        indicatorView.setAlpha((1f - 1f * Math.abs(position)) * (1f - progress));
    }
}
