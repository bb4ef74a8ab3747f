/*
 * RecyclerView adapter that shows message cards, choosing one of four card layouts from each
 * message's type string. getItemViewType maps the type to 1–4, and createMessageHolder inflates
 * the layout for that number. bindMessageHolder then casts the item view to the matching card
 * class and passes it the MessageCardBean for that position. Unknown types map to 0, get a bare
 * View and are not bound.
 */
package com.nornedex.infomation.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.ui.MsgCommentCardView;
import com.nornedex.infomation.user.ui.MsgFollowCardView;
import com.nornedex.infomation.user.ui.MsgLikeCardView;
import com.nornedex.infomation.user.ui.MsgVoteCardView;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter {

    /**
     * setMessages replaces this reference with the caller's list, so later addMessages calls
     * append to that same list.
     */
    public ArrayList<MessageCardBean> messages = new ArrayList<MessageCardBean>();
    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(ArrayList<MessageCardBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void addMessages(ArrayList<MessageCardBean> newMsg) {
        this.messages.addAll(newMsg);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessageHolder((MessageViewHolder) holder, position);
    }

    /**
     * The type numbers here must match getItemViewType. Type 0 (unknown message) gets an empty
     * view.
     */
    public MessageViewHolder createMessageHolder(ViewGroup parent, int viewType) {
        MessageViewHolder holder = null;
        if (messages != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            switch (viewType) {
                case 1: // 评论的Item
                    holder = new MessageViewHolder(inflater.inflate(R.layout.user_msg_comment_item, parent, false));
                    break;
                case 2: //点赞的Item
                    holder = new MessageViewHolder(inflater.inflate(R.layout.user_msg_like_item, parent, false));
                    break;
                case 3: //关注的Item
                    holder = new MessageViewHolder(inflater.inflate(R.layout.user_msg_follow_item, parent, false));
                    break;
                case 4: //投票的Item
                    holder = new MessageViewHolder(inflater.inflate(R.layout.user_msg_vote_item, parent, false));
                    break;
                default:
                    holder = new MessageViewHolder(new View(parent.getContext()));
                    break;
            }
        }
        return holder;
    }

    public void bindMessageHolder(MessageViewHolder holder, int position) {
        if (messages != null) {
            int itemType = getItemViewType(position);
            MessageCardBean msg = messages.get(position);
            // Binding relies on each layout's root view being the card class for its type; type 0
            // matches no case and is skipped.
            switch (itemType) {
                case 1:
                    ((MsgCommentCardView) holder.itemView).setData(msg);
                    break;
                case 2:
                    ((MsgLikeCardView) holder.itemView).setData(msg);
                    break;
                case 3:
                    ((MsgFollowCardView) holder.itemView).setData(msg);
                    break;
                case 4:
                    ((MsgVoteCardView) holder.itemView).setData(msg);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // A null type equals none of the literals, so it falls through to 0. Two different server
        // types map to comment cards, and two map to like cards.
        String msgType = messages.get(position).type;
        //根据type 判断消息类型
        if ("contentComment".equals(msgType) || "comment".equals(msgType)) {
            viewType = 1;
        } else if ("commentLike".equals(msgType) || "contentLike".equals(msgType)) {
            viewType = 2;
        } else if ("follow".equals(msgType)) {
            viewType = 3;
        } else if ("vote".equals(msgType)) {
            viewType = 4;
        }
        return viewType;
    }

    @Override
    public long getItemId(int position) {
        // Defers to the default, which returns RecyclerView.NO_ID, so items have no stable IDs.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // A null list, which setMessages(null) can leave, counts as empty.
        return messages == null ? 0 : messages.size();
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        MessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
