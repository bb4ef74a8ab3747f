/*
 * Shows the user's subscribed topics in a vertical RecyclerView inside the hosting
 * UserFollowActivity. onFinishInflate builds the adapter and list. refreshData then loads topics
 * from TopicSubscribeManager, sends event 1 to the registered child listener, and either fills the
 * adapter or asks the activity to show its no-data state.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.activities.UserFollowActivity;
import com.nornedex.infomation.user.adapter.UserFollowAdapter;

import java.util.List;

public class MineFollowMainView extends LinearLayout implements ViewEvents.ParentEventListener {

    /**
     * Taken from the constructor's context by a cast, so this view can only be inflated inside a
     * UserFollowActivity; any other context throws ClassCastException.
     */
    private UserFollowActivity activity;
    private RecyclerView recyclerView;
    private UserFollowAdapter adapter;
    private LinearLayoutManager layoutManager;

    private ViewEvents.ChildEventListener childViewListener;

    public MineFollowMainView(Context context) {
        this(context, null);
    }

    public MineFollowMainView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (UserFollowActivity)context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    @Override
    public void setOnChildViewListener(ViewEvents.ChildEventListener listener) {
        childViewListener = listener;
    }

    @Override
    public void onParentEvent(int event) {
    }

    /**
     * setOnChildViewListener must have been called first, because the listener is invoked without
     * a null check.
     */
    public void refreshData() {
        List<TopicCardBean> topics = TopicSubscribeManager.getInstance().loadSubscribedTopics();

        childViewListener.onEvent(1);

        // A null list and an empty list are treated alike. In that case the adapter is left
        // holding whatever topics it had before, and only the list is hidden.
        if (topics == null || topics.size() == 0) {
            activity.setNoDataVisibility(true);
            recyclerView.setVisibility(View.GONE);
        } else {
            activity.setNoDataVisibility(false);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setTopics(topics);
        }
    }

    private void initViews() {
        adapter = new UserFollowAdapter(activity);
        layoutManager = new LinearLayoutManager(activity);
        // The inflated layout must contain R.id.listContainer as a RecyclerView, or the cast or
        // the setAdapter call fails.
        recyclerView = (RecyclerView) findViewById(R.id.listContainer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void reloadAdapter() {
        // Delegates to the adapter without reloading topics from the manager; use refreshData to
        // fetch a new list.
        adapter.refresh();
    }
}
