/*
 * A tab holding two stacked icons, one for the selected state and one for the unselected state.
 * setSelected shows one and makes the other INVISIBLE, so the tab keeps its measured size. The
 * icons are looked up in onFinishInflate, so setSelected must only run after inflation.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nornedex.infomation.R;

public class GuideTabView extends FrameLayout {

    public GuideTabView(Context context) {
        super(context);
    }

    public GuideTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    ImageView iconSelected;
    ImageView iconUnselected;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist in the inflated layout; setSelected uses the fields without null
        // checks.
        iconSelected = (ImageView) findViewById(R.id.tab_icon);
        iconUnselected = (ImageView) findViewById(R.id.tab_icon_un);
    }

    @Override
    public void removeAllViews() {
        // Only delegates. The icon fields are not cleared and still point to the removed views.
        super.removeAllViews();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // Each visibility is compared first, so setVisibility is called only when the state
            // actually changes.
            if (iconSelected.getVisibility() != View.VISIBLE) {
                iconSelected.setVisibility(View.VISIBLE);
            }
            if (iconUnselected.getVisibility() != View.INVISIBLE) {
                iconUnselected.setVisibility(View.INVISIBLE);
            }
        } else {
            // Unselected state: INVISIBLE rather than GONE keeps the hidden icon's space in the
            // layout.
            if (iconSelected.getVisibility() != View.INVISIBLE) {
                iconSelected.setVisibility(View.INVISIBLE);
            }
            if (iconUnselected.getVisibility() != View.VISIBLE) {
                iconUnselected.setVisibility(View.VISIBLE);
            }

        }
    }
}
