/*
 * Tab view with a title, an icon and a Lottie indicator. Its normal and selected text colours come
 * from the MainListTabView styleable at indexes 0 and 1, with colour resources as defaults. If
 * attrs is null, both colours keep the int default 0. Changing the selection switches the title
 * colour and starts or stops the indicator animation.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nornedex.infomation.R;

public class MainListHomeTabView extends RelativeLayout {
    private LottieAnimationView indicatorView;
    private ImageView iconView;
    private TextView titleView;
    private int normalColor;
    private int selectedColor;

    public MainListHomeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainListTabView);
            normalColor = typedArray.getColor(0, context.getResources().getColor(R.color.main_list_tab_text_color_normal));
            selectedColor = typedArray.getColor(1, context.getResources().getColor(R.color.main_list_tab_text_color_selected));
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.tab_title);
        indicatorView = (LottieAnimationView) findViewById(R.id.tab_indicator);
        iconView = (ImageView) findViewById(R.id.tab_icon);
        titleView.setTextColor(normalColor);
    }

    /**
     * Guarded because the title view exists only after onFinishInflate.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setIcon(int icon) {
        if (iconView != null) {
            iconView.setImageResource(icon);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The old state is read before super changes it. Only a real change restyles the tab, so
        // selecting an already selected tab does not restart the animation.
        boolean wasSelected = isSelected();
        super.setSelected(selected);
        if (wasSelected != selected) {
            titleView.setTextColor(selected ? selectedColor : normalColor);

            if (selected) {
                indicatorView.setVisibility(View.VISIBLE);
                indicatorView.playAnimation();
            } else {
                indicatorView.cancelAnimation();
                // INVISIBLE rather than GONE, so hiding the indicator keeps its space in the
                // layout.
                indicatorView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
