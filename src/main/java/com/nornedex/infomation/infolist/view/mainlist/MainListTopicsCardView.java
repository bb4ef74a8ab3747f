/*
 * Shows a horizontal strip of suggested topics, leaving out those the user already subscribes to
 * and keeping subscriber counts in step with subscription changes. onFinishInflate builds the
 * RecyclerView with a TopicAdapter, a horizontal LinearLayoutManager and 7 dp side spacing.
 * bindTopics filters the bean and passes the result, with the Glide request manager, to the
 * adapter. While attached, the view is registered with TopicSubscribeManager, whose topicsChage
 * callback updates counts in the adapter's list and redraws it.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.views.GlideRequestManagerAware;
import com.nornedex.infomation.infolist.adapter.TopicAdapter;
import com.nornedex.infomation.infolist.bean.CountBean;
import com.nornedex.infomation.infolist.bean.MainListTopicItemBean;
import com.nornedex.infomation.infolist.bean.MainListTopicsBean;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.utils.DensityUtils2;

import java.util.ArrayList;

public class MainListTopicsCardView extends LinearLayout implements GlideRequestManagerAware, ListItem , TopicSubscribeManager.TopicChangeListener{
    private RecyclerView topicRecyclerView;
    private TopicAdapter topicAdapter;
    /**
     * Set through setGlideRequestManager. bindTopics passes whatever it holds, including null, to
     * the adapter.
     */
    RequestManager glideRequestManager;

    public MainListTopicsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindTopics(MainListTopicsBean bean) {
        topicAdapter.setData(glideRequestManager, filterTopics(bean));
    }

    // Keeps only the topics the user has not subscribed to yet
    private ArrayList<MainListTopicItemBean> filterTopics(MainListTopicsBean bean) {
        ArrayList<MainListTopicItemBean> array = new ArrayList<>();
        // A null bean gives an empty list, so setData still receives a list.
        if (bean != null) {
            for (MainListTopicItemBean o : bean.list) {
                // Subscription is checked only at bind time. Later changes reach this view through
                // topicsChage, which updates counts but keeps the items.
                if (!TopicSubscribeManager.getInstance().isSubscribed(o.topicId)) {
                    array.add(o);
                }
            }
        }
        return array;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal in onDetachedFromWindow, so the singleton only
        // calls this view back while it is attached.
        TopicSubscribeManager.getInstance().addTopicListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TopicSubscribeManager.getInstance().removeTopicListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        topicRecyclerView = (RecyclerView) findViewById(R.id.topic_list);
        topicAdapter = new TopicAdapter(getContext());
        topicRecyclerView.setAdapter(topicAdapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        topicRecyclerView.setLayoutManager(mLayoutManager);
        topicRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 7 dp on each side of every item puts 14 dp between neighbouring items.
                outRect.set(DensityUtils2.dp2px(7.0F), 0, DensityUtils2.dp2px(7.0F), 0);
            }
        });
    }

    /**
     * Both ListItem hooks are empty, so becoming active or inactive changes nothing in this card.
     */
    @Override
    public void setActive(View newView, int newActiveNum) {

    }

    @Override
    public void deactivate(View curView, int num) {

    }

    @Override
    public void setGlideRequestManager(RequestManager glideRequestManager) {
        this.glideRequestManager = glideRequestManager;
    }

    public RequestManager getGlideRequestManager() {
        return glideRequestManager;
    }

    @Override
    public void topicsChage(String topicId, TopicCardBean topicCard) {
        // Events that arrive before inflation creates the adapter, or that carry no card, are
        // ignored.
        if (null == topicAdapter || null == topicCard) {
            return;
        }
        ArrayList<MainListTopicItemBean> topics = topicAdapter.getTopics();
        if (null != topics) {
            for (MainListTopicItemBean item : topics) {
                // Items are matched by item.id against the card's id rather than by the topicId
                // argument, and every matching item is updated, not only the first.
                if (null != item.id && null != topicCard.getId() && item.id.equals(topicCard.getId())) {
                    if (null != item.count) {
                        // Only the sub count changes.
                        item.count.sub = topicCard.getCount().getSub();
                    } else {
                        item.count = new CountBean(topicCard.getCount().getSub());
                    }
                }
            }
            // The whole list is redrawn after the loop, even when no item matched.
            topicAdapter.notifyDataSetChanged();
        }
    }
}
