/*
 * A recommended topic group: a TopicGroupCardView header above a TopicGridView of the group's
 * topics. bindData copies the group's id and name into a new TopicCardBean for the header and
 * hands the group's topic list straight to the grid.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.beans.TopicRecommendBean;

public class TopicGroupNewCardView extends CardLayout<TopicRecommendBean> {


    TopicGroupCardView headView;
    TopicGridView gridView;

    public TopicGroupNewCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopicGroupNewCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicGroupNewCardView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // bindData uses both children without null checks, so the layout must contain them under
        // these ids.
        headView = (TopicGroupCardView) findViewById(R.id.topic_head_layout);
        gridView = (TopicGridView) findViewById(R.id.mTopicGridView);
    }

    @Override
    public void bindData(int position, TopicRecommendBean bean) {
        if(bean != null) {
            this.cardBean = bean;
            // A new bean is built on every bind because the header binds a TopicCardBean, not a
            // TopicRecommendBean.
            TopicCardBean cardBean = new TopicCardBean();
            cardBean.setCateId(bean.id);
            cardBean.setCateName(bean.cateName);
            cardBean.setCradType(7);
            headView.bindData(position, cardBean);
            // The grid keeps this list reference rather than a copy, so it shows whatever the list
            // holds when it next lays out.
            gridView.setCards(position, bean.list);
        }
    }

    public static CardLayout create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (CardLayout) inflater.inflate(R.layout.view_group_topic_item, parent, false);
    }
}
