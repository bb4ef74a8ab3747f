/*
 * Lists followed topics as UserFollowCardView rows, each bound from a TopicCardBean. setTopics
 * replaces the list and addTopics appends to it, and both redraw every row. removeTopic drops the
 * first entry whose id matches but does not notify, so the caller must refresh afterwards. The
 * item count stays zero until a list is set.
 */
package com.nornedex.infomation.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.user.ui.UserFollowCardView;

import java.util.List;

public class TopicFollowAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<TopicCardBean> topics;

    public TopicFollowAdapter(Context context) {
        this.context = context;
    }

    public void setTopics(List<TopicCardBean> topics){
        this.topics = topics;
        this.notifyDataSetChanged();
    }

    public void addTopics(List<TopicCardBean> topics){
        // Appends to the list that setTopics stored by reference, so setTopics must first have
        // supplied a mutable list.
        this.topics.addAll(topics);
        this.notifyDataSetChanged();
    }

    /**
     * Compares by getId and removes only the first match, returning false when none matched. It
     * makes no notify call, so the RecyclerView sees the change only once the caller notifies.
     */
    public boolean removeTopic(TopicCardBean topic) {
        boolean isFind = false;
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getId().equals(topic.getId())) {
                topics.remove(i);
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createTopicHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTopicCard((TopicFollowViewHolder) holder, position);
    }

    @Override public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override public int getItemCount() {
        if (topics == null) return 0;
        return topics.size();
    }

    @Override public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        this.onHolderAttached((TopicFollowViewHolder) holder);
    }

    /**
     * Returns null while no topic list is set. Otherwise it inflates with no parent, so layout_
     * attributes on the layout's root are not applied.
     */
    public TopicFollowViewHolder createTopicHolder(ViewGroup parent, int viewType) {
        TopicFollowViewHolder holder = null;
        if (topics != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.user_follow_list_item, null);
            holder = new TopicFollowViewHolder(view);
        }
        return holder;
    }

    public void bindTopicCard(TopicFollowViewHolder holder, int position) {
        // The row's root view is cast straight to UserFollowCardView, so user_follow_list_item
        // must have that view as its root.
        UserFollowCardView followView = (UserFollowCardView) holder.itemView;
        followView.setData((TopicCardBean)topics.get(position));
    }

    /**
     * Only forwards to the base adapter's attach callback, after the cast done in
     * onViewAttachedToWindow.
     */
    public void onHolderAttached(TopicFollowViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public static class TopicFollowViewHolder extends RecyclerView.ViewHolder {
        TopicFollowViewHolder(View itemView) {
            super(itemView);
        }
    }
}
