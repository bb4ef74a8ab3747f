package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornedex.infomation.activity.beans.LineCardBean;
import com.nornedex.infomation.utils.DensityUtils2;

/**
 * Section title in a card list (card type 0), such as the "最新评论" line between the hot comments
 * and the rest. Styled like the comment panel's "热门评论" header.
 */
public class LineCardView extends CardLayout<LineCardBean> {

    private TextView titleView;

    public LineCardView(Context context) {
        super(context);
    }

    public LineCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Built in code, so initViews runs here rather than after inflation. parent is not touched;
     * the list adds the card.
     */
    public static CardLayout create(Context context, ViewGroup parent) {
        LineCardView card = new LineCardView(context);
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        card.initViews();
        return card;
    }

    @Override
    public void initViews() {
        if (titleView != null) {
            return;
        }
        setPadding(0, DensityUtils2.dpToPx(8f), 0, 0);
        titleView = new TextView(getContext());
        titleView.setBackgroundColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils2.dpToPx(12f);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setTextColor(Color.parseColor("#FF212121"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils2.dpToPx(44f)));
    }

    @Override
    public void bindData(int position, LineCardBean data) {
        cardBean = data;
        if (data != null) {
            titleView.setText(data.getTitle());
        }
    }
}
