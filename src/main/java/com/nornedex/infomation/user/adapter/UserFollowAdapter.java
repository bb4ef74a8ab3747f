/*
 * Lists followed topics inside UserFollowActivity, showing name, description, icon and a follow
 * button whose state comes from TopicSubscribeManager. A tap on the text or icon opens a topic
 * screen chosen by the topic's format. A tap on the button toggles the subscription; after a
 * successful follow, the stored push status decides whether push is turned on directly or a push
 * dialog is shown. On failure the list is redrawn so buttons re-read their state, and a toast
 * reports the failure. Clicks look up the topic by getAdapterPosition when they happen, so they
 * follow the current list.
 */
package com.nornedex.infomation.user.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.views.CustomRoundImageView;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.infolist.view.FocusButtonView;
import com.nornedex.infomation.infolist.view.dialog.TopicPushDialog;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.activities.UserFollowActivity;

import java.util.ArrayList;
import java.util.List;

public class UserFollowAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list so getItemCount works before setTopics is called.
     */
    private List<TopicCardBean> topics = new ArrayList<>();
    private UserFollowActivity activity;

    public UserFollowAdapter(UserFollowActivity activity) {
        this.activity = activity;
    }

    public void setTopics(List<TopicCardBean> topics){
        this.topics = topics;
        this.notifyDataSetChanged();
    }

    /**
     * The second argument is really the view type; this adapter has only one row type.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return this.createFollowHolder(parent, position);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindTopicCard((FollowViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public FollowViewHolder createFollowHolder(ViewGroup parent, int position) {
        View followItem = LayoutInflater.from(activity).inflate(R.layout.user_follow_list_item, null);
        FollowViewHolder holder = new FollowViewHolder(followItem);
        return holder;
    }

    public void bindTopicCard(final FollowViewHolder holder, int position) {
        TopicCardBean topicCardBean = topics.get(position);
        // Follow state is read from TopicSubscribeManager at bind time rather than from the bean,
        // so refresh() shows changes made anywhere.
        boolean isFollowed = TopicSubscribeManager.getInstance().isSubscribed(topicCardBean.getId());
        holder.name.setText(topicCardBean.getTopicName());
        holder.desc.setText(topicCardBean.getDesc());
        holder.followButton.setButtonSelected(false, isFollowed);
        // Loads the icon as a bitmap with a fade animation, and shows a placeholder until it
        // arrives.
        Glide.with(activity).load(topicCardBean.getTopicIcon()).asBitmap().animate(R.anim.crop_image_fade_anim).placeholder(R.drawable.ic_placeholder).into(holder.icon);
    }

    /**
     * Both failure toasts use fixed text and the application context, and are skipped when there
     * is no activity.
     */
    public void showCancelFailed() {
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), "取消失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void showFollowFailed() {
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), "关注失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Full redraw; after a failed toggle it makes each button re-read its subscription state in
     * bindTopicCard.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    public class FollowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public TextView desc;
        public CustomRoundImageView icon;
        public FocusButtonView followButton;


        public FollowViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.follow_name);
            desc = (TextView) itemView.findViewById(R.id.follow_desc);
            icon = (CustomRoundImageView) itemView.findViewById(R.id.follow_icon);
            followButton = (FocusButtonView) itemView.findViewById(R.id.follow_btn_follow);
            // Shows the follow button container, which TopicFollowAdapter leaves as inflated from
            // the same layout.
            itemView.findViewById(R.id.fl_follow_btn).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.follow_text).setOnClickListener(this);
            icon.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            final int position = getAdapterPosition();
            // A click can arrive while the holder has no adapter position; going on would index
            // topics with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final TopicCardBean topic = topics.get(position);
            switch (view.getId()) {
                case R.id.follow_text:
                case R.id.follow_icon:
                    // Only the exact format "interact" opens InteractiveTopicActivity; a null or
                    // any other format opens SingleTopicActivity. Both receive the topicId and
                    // topicName extras.
                    boolean isInteractive = topic.getFormat() != null && topic.getFormat().equals("interact");
                    Intent intent = new Intent(activity, isInteractive ? InteractiveTopicActivity.class : SingleTopicActivity.class);
                    intent.putExtra("topicId", topic.getId());
                    intent.putExtra("topicName", topic.getTopicName());
                    activity.startActivity(intent);
                    break;
                case R.id.follow_btn_follow:
                    TopicSubscribeManager.getInstance().toggleSubscription("我的关注", topic, new TopicSubscribeManager.ResultCallback(){
                        @Override
                        public void onSuccess() {
                            ((FocusButtonView)view).setButtonSelected(true, TopicSubscribeManager.getInstance().isSubscribed(topic.getTopicId()));
                            // Push handling runs only when the topic is now subscribed and the
                            // push status is not 2. Status 1 turns push on with callbacks that do
                            // nothing; any other value shows TopicPushDialog.
                            if(TopicSubscribeManager.getInstance().isSubscribed(topic.getTopicId()) && AppPreferences.getDefaultInstance().getNewsPushOpenStatus() != 2){
                                if(AppPreferences.getDefaultInstance().getNewsPushOpenStatus() == 1) {
                                    TopicSubscribeManager.getInstance().turnPushOn(topic.getTopicId(), new TopicSubscribeManager.ResultCallback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onFailure(int failureReason) {

                                        }
                                    });
                                }else{
                                    TopicPushDialog.create(activity).show(topic.getTopicId());
                                }
                            }
                        }
                        @Override
                        public void onFailure(int failureReason) {
                            // Redraws first so the button reverts. A positive failureReason shows
                            // the follow-failed toast; zero or a negative value shows the
                            // cancel-failed toast.
                            refresh();
                            if(failureReason>0){
                                showFollowFailed();
                            }else{
                                showCancelFailed();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
