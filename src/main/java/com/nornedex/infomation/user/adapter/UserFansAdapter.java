/*
 * Shows a user's fans as UserFansCardView rows bound from UserPOJO entries, passing showActions to
 * every card. setFans replaces the list and addFans appends to it, and both redraw every row.
 * removeFan deletes the first entry with a matching uid without notifying. fans is public, so
 * other code can read or change it directly.
 */
package com.nornedex.infomation.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.ui.UserFansCardView;

import java.util.List;

public class UserFansAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Null until setFans is called; getItemCount treats null as an empty list.
     */
    public List<UserPOJO> fans;
    private boolean showActions;

    public UserFansAdapter(Context context, boolean showActions) {
        this.context = context;
        this.showActions = showActions;
    }

    public void setFans(List<UserPOJO> fans){
        this.fans = fans;
        this.notifyDataSetChanged();
    }

    public void addFans(List<UserPOJO> fans){
        // Appends to the stored list, so setFans must first have supplied a mutable list.
        this.fans.addAll(fans);
        this.notifyDataSetChanged();
    }

    /**
     * Matches on uid, removes only the first hit and returns whether one was found; the caller
     * must notify the adapter afterwards.
     */
    public boolean removeFan(UserPOJO f) {
        boolean isFind = false;
        for (int i = 0; i < fans.size(); i++) {
            if (fans.get(i).uid.equals(f.uid)) {
                fans.remove(i);
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createFanHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFanCard((FanViewHolder) holder, position);
    }

    @Override public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override public int getItemCount() {
        if (fans == null) return 0;
        return fans.size();
    }

    @Override public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        this.onHolderAttached((FanViewHolder) holder);
    }

    /**
     * Returns null while fans is unset; otherwise it inflates with no parent, so the root's
     * layout_ attributes are dropped.
     */
    public FanViewHolder createFanHolder(ViewGroup parent, int viewType) {
        FanViewHolder holder = null;
        if (fans != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.user_fans_list_item, null);
            holder = new FanViewHolder(view);
        }
        return holder;
    }

    public void bindFanCard(FanViewHolder holder, int position) {
        UserFansCardView fanView = (UserFansCardView) holder.itemView;
        // The row root is cast to UserFansCardView, and showActions is passed through unchanged on
        // every bind.
        fanView.setData(fans.get(position), showActions);
    }

    public void onHolderAttached(FanViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public static class FanViewHolder extends RecyclerView.ViewHolder {
        FanViewHolder(View itemView) {
            super(itemView);
        }
    }
}
