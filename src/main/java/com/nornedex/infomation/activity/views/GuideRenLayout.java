/*
 * A guide page that moves four child views sideways at different rates as paging progresses.
 * onFinishInflate binds each TransformItem to its child by id and throws if any child is missing.
 * onProgress, from OnProgressListener, then sets each view's translationX from the page position,
 * offset and the item's factor. items is null until inflation finishes.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nornedex.infomation.R;

public class GuideRenLayout extends FrameLayout implements OnProgressListener {

    private TransformItem[] items;

    public GuideRenLayout(Context context) {
        super(context);
    }

    public GuideRenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideRenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        items = new TransformItem[]{
                TransformItem.create(R.id.iv_guide_01_lay1, Direction.LEFT_TO_RIGHT, 0.45f),
                TransformItem.create(R.id.iv_guide_01_lay2, Direction.LEFT_TO_RIGHT, 1.0f),
                TransformItem.create(R.id.iv_guide_01_lay3, Direction.LEFT_TO_RIGHT, 1.8f),
                TransformItem.create(R.id.iv_guide_01_text, Direction.LEFT_TO_RIGHT, 0.8f),
        };
        // Throwing here makes a layout that lacks one of the ids fail at inflation, not later
        // inside onProgress.
        for (TransformItem item : items) {
            View child = findViewById(item.getIndex());
            if (child == null) {
                throw new IllegalArgumentException(
                        "View by TransformItem#getViewResId() not found.");
            }
            item.setView(child);
        }
    }

    @Override
    public void onProgress(int position, float positionOffset) {
        for (TransformItem item : items) {
            // The terms are multiplied, so position 0 moves nothing. Position 1 with offset 0.5
            // and factor 1.8 gives 0.9 px.
            float value = position * positionOffset * item.getFactor();
            // All four items here are LEFT_TO_RIGHT, so the sign flip is not reached with this
            // set.
            if (item.getTransformType() == Direction.RIGHT_TO_LEFT) {
                value = -value;
            }
            item.getView().setTranslationX(value);
        }
    }
}
