/*
 * A header card that shows a topic category's name and is inflated from its own layout by create.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;

public class TopicGroupCardView extends CardLayout<TopicCardBean> {


    TextView titleView;

    public TopicGroupCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopicGroupCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicGroupCardView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // bindData writes to this view without a null check, so the layout must contain tv_title.
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void bindData(int position, TopicCardBean bean) {
        // A null bean is ignored, which leaves the previous title and cardBean in place.
        if(bean != null) {
            this.cardBean = bean;
            titleView.setText(cardBean.getCateName());
        }
    }

    public static CardLayout create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false: the parent only supplies layout params, and the caller adds the
        // view.
        return (CardLayout) inflater.inflate(R.layout.view_recommend_title_item, parent, false);
    }
}
