/*
 * Shows a tab header made of a title and an indicator image, and restyles both when the tab's
 * selected state changes. The constructor reads two text colors from the MainListTabView styleable
 * attributes, falling back to color resources. onFinishInflate finds the child views by id and
 * applies the normal color. setSelected then swaps the text color, the font weight and the
 * indicator's visibility. setTitle and setIcon do nothing until inflation has found the children.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;

public class MainListTabView extends RelativeLayout {

    private TextView titleView;
    private ImageView indicatorView;

    /**
     * Only the attrs branch of the constructor assigns these, so both stay 0 when the view is
     * built without attributes.
     */
    private int normalColor;
    private int selectedColor;

    public MainListTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainListTabView);
            // Indexes 0 and 1 are the first two entries of the styleable array. The TypedArray is
            // recycled only after both are read.
            normalColor = typedArray.getColor(0, context.getResources().getColor(R.color.main_list_tab_text_color_normal));
            selectedColor = typedArray.getColor(1, context.getResources().getColor(R.color.main_list_tab_text_color_selected));
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.tab_title);
        indicatorView = (ImageView) findViewById(R.id.tab_indicator);
        titleView.setTextColor(normalColor);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            this.titleView.setText(title);
        }
    }

    public void setIcon(int res) {
        if (indicatorView != null) {
            indicatorView.setImageResource(res);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The old state is read before the super call so the views are restyled only on a real
        // change; passing the current value leaves them untouched.
        boolean oldSelected = isSelected();
        super.setSelected(selected);

        if (oldSelected != selected) {
            titleView.setTextColor(selected ? selectedColor : normalColor);

            if (selected) {
                indicatorView.setVisibility(VISIBLE);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                // INVISIBLE keeps the indicator's space, so the tab's layout does not shift
                // between states.
                indicatorView.setVisibility(INVISIBLE);
                titleView.setTypeface(Typeface.DEFAULT);
            }
        }
    }
}
