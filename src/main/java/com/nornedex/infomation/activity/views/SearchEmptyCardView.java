package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.utils.DensityUtils2;

/**
 * What a search tab shows in place of its list when the keyword found nothing: an icon over a
 * short message, centred. The search fragments only toggle its visibility.
 */
public class SearchEmptyCardView extends LinearLayout {

    private ImageView iconView;
    private TextView messageView;

    public SearchEmptyCardView(Context context) {
        super(context);
        init(context);
    }

    public SearchEmptyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchEmptyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // Takes the touches over the empty area, so nothing behind the card reacts to them.
        setClickable(true);

        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.no_mood);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconSize = DensityUtils2.dpToPx(96f);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        messageView = new TextView(context);
        messageView.setText("没有找到相关内容");
        messageView.setTextColor(Color.parseColor("#FF9E9E9E"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = DensityUtils2.dpToPx(8f);
        addView(messageView, textParams);
    }
}
