/*
 * A guide page that moves four child views sideways at separate rates as paging progresses.
 * onFinishInflate binds each TransformItem to its child by id and throws if any child is missing.
 * onProgress, from OnProgressListener, then sets translationX on each bound view, so it must not
 * run before inflation has filled items.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nornedex.infomation.R;

public class GuideThirdLayout extends FrameLayout implements OnProgressListener {

    public GuideThirdLayout(Context context) {
        super(context);
    }

    public GuideThirdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideThirdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Filled in onFinishInflate; the order of entries does not affect the result, because each
     * item is moved on its own.
     */
    private TransformItem[] items;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        items = new TransformItem[]{
                TransformItem.create(R.id.iv_guide_03_lay1, Direction.LEFT_TO_RIGHT, 0.25f),
                TransformItem.create(R.id.iv_guide_03_lay2, Direction.LEFT_TO_RIGHT, 1.0f),
                TransformItem.create(R.id.iv_guide_03_lay3, Direction.LEFT_TO_RIGHT, 2.0f),
                TransformItem.create(R.id.iv_guide_03_text, Direction.LEFT_TO_RIGHT, 0.8f),
        };
        // Failing here points at a layout missing one of the four ids, rather than a null view
        // during paging.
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
            // Position 2 with offset 0.25 and factor 2.0 gives 1.0 px; the 0.25-factor layer moves
            // an eighth of that.
            float value = position * positionOffset * item.getFactor();
            // All four items use LEFT_TO_RIGHT, so the value is never negated for this page.
            if (item.getTransformType() == Direction.RIGHT_TO_LEFT) {
                value = -value;
            }
            item.getView().setTranslationX(value);
        }
    }
}
