/*
 * Feeds a RecyclerView of vote-option cards from a list of PublishVoteBean objects. resetItems or
 * addItems fill the list and trigger a full refresh. The view holder does no work of its own:
 * bindHolder hands each AddVoteCardView its bean, its position and the shared image listener.
 */
package com.nornedex.infomation.activity.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.PublishVoteBean;
import com.nornedex.infomation.activity.views.AddVoteCardView;

import java.util.ArrayList;
import java.util.List;

public class AddVoteAdapter extends RecyclerView.Adapter<AddVoteAdapter.AddVoteViewHolder> {
    private Context context;
    private List<PublishVoteBean> votes = new ArrayList<>();
    /**
     * Image callback handed to each card when it is bound, so a listener set later reaches only
     * cards bound after that.
     */
    private AddVoteCardView.ImageListener listener;

    public AddVoteAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces whatever the list holds with two fresh, empty PublishVoteBean entries, so after a
     * reset the form shows exactly two option cards.
     */
    public void resetItems() {
        votes.clear();
        votes.add(new PublishVoteBean());
        votes.add(new PublishVoteBean());
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so calling it after resetItems keeps the two starting entries
     * ahead of the new ones.
     */
    public void addItems(List<PublishVoteBean> votes) {
        this.votes.addAll(votes);
        notifyDataSetChanged();
    }

    public void setListener(AddVoteCardView.ImageListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public AddVoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AddVoteViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return votes.size();
    }

    public class AddVoteViewHolder extends RecyclerView.ViewHolder {
        public AddVoteViewHolder(View itemView) {
            super(itemView);
        }
    }

    public AddVoteViewHolder inflateHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return new AddVoteViewHolder(layoutInflater.inflate(R.layout.add_vote_item, parent, false));
    }

    public void bindHolder(AddVoteViewHolder holder, final int position) {
        // The cast relies on the add_vote_item layout inflating to an AddVoteCardView.
        AddVoteCardView cardView = (AddVoteCardView) holder.itemView;
        cardView.setImageListener(listener);
        cardView.setData(votes.get(position), position);
    }
}
