/*
 * Shows topic cards, each with a name, follower count, two images loaded from the topic icon URL
 * and a follow button, and opens a topic screen when a card is tapped. setData must run before any
 * binding, because it supplies both the list and the Glide RequestManager that bindHolder uses.
 * Follow state is read from the TopicSubscribeManager singleton. Tapping the follow button copies
 * the item into a TopicCardBean and toggles its subscription. After a successful follow, the
 * stored push status decides whether nothing happens, push is toggled directly, or a push prompt
 * dialog appears. Failures show a short toast chosen by the error code.
 */
package com.nornedex.infomation.infolist.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.infolist.bean.CountBean;
import com.nornedex.infomation.activity.views.CustomRoundImageView;
import com.nornedex.infomation.activity.views.transform.BlurRoundedTransformation;
import com.nornedex.infomation.activity.views.transform.RoundedCornersTransformation;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.infolist.bean.MainListTopicItemBean;
import com.nornedex.infomation.infolist.view.FocusButtonView;
import com.nornedex.infomation.infolist.view.dialog.TopicPushDialog;
import com.nornedex.infomation.push.TopicSubscribeManager;

import java.util.ArrayList;

public class TopicAdapter extends RecyclerView.Adapter {

    /**
     * setData replaces this with the caller's own list, so later outside changes appear here but
     * need a notify to redraw.
     */
    private ArrayList<MainListTopicItemBean> topics = new ArrayList<MainListTopicItemBean>();
    private Context context;
    /**
     * Null until setData runs, and used on every bind.
     */
    RequestManager glideManager;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((TopicViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public TopicAdapter(Context context) {
        this.context = context;
    }

    public void setData(RequestManager requestManager, ArrayList<MainListTopicItemBean> topics) {
        this.glideManager = requestManager;
        this.topics = topics;
        notifyDataSetChanged();
    }

    public ArrayList<MainListTopicItemBean> getTopics() {
        return topics;
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    /**
     * Every row uses the same layout, so the view type argument is ignored.
     */
    public TopicViewHolder createHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View item = inflater.inflate(R.layout.view_main_list_card_topics_item, parent, false);
        return new TopicViewHolder(item);
    }

    public void bindHolder(TopicViewHolder holder, int position) {
        final MainListTopicItemBean topic = topics.get(position);
        holder.titleView.setText(topic.topicName);
        // Reads count.sub directly, unlike followTopic, which checks count for null first.
        holder.descView.setText(topic.count.sub + " 人已关注");
        // The same icon URL feeds both images: the small icon gets a center crop plus
        // RoundedCornersTransformation, and the header image gets a center crop plus
        // BlurRoundedTransformation. Both share the placeholder, error image and fade animation.
        glideManager.load(topic.topicIcon).asBitmap().placeholder(R.drawable.main_list_img_placeholder).error(R.drawable.main_list_img_placeholder).animate(R.anim.crop_image_fade_anim).transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new RoundedCornersTransformation(context, 0.0F)}).into(holder.icon);
        glideManager.load(topic.topicIcon).asBitmap().placeholder(R.drawable.main_list_img_placeholder).error(R.drawable.main_list_img_placeholder).animate(R.anim.crop_image_fade_anim).transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new BlurRoundedTransformation(context)}).into(holder.headImage);

        // Subscription state is keyed by the item's id field, while the intent below passes
        // topicId. These are separate fields.
        boolean isFollowed = TopicSubscribeManager.getInstance().isSubscribed(topic.id);
        holder.followButton.setButtonSelected(false, isFollowed);
        // The listeners are set again on every bind, so a recycled holder acts on the topic it
        // currently shows.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                followTopic(topic, v.getContext(), (FocusButtonView)v);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A format of exactly "interact" opens InteractiveTopicActivity. A null or any
                // other format opens SingleTopicActivity, and both receive topicId and topicName
                // as extras.
                boolean isInteract = topic.format != null && topic.format.equals("interact");
                Intent intent;
                if (isInteract) {
                    intent = new Intent(context, InteractiveTopicActivity.class);
                } else {
                    intent = new Intent(context, SingleTopicActivity.class);
                }


                intent.putExtra("topicId", topic.topicId);
                intent.putExtra("topicName", topic.topicName);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the child views by id once, when the holder is created, and reuses them on every
     * bind.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {

        public ImageView headImage;

        public CustomRoundImageView icon;

        public TextView titleView;

        public TextView descView;

        public FocusButtonView followButton;

        public TopicViewHolder(View view) {
            super(view);

            headImage = (ImageView)view.findViewById(R.id.head_view);
            icon = (CustomRoundImageView)view.findViewById(R.id.icon);
            titleView = (TextView)view.findViewById(R.id.title);
            descView = (TextView)view.findViewById(R.id.desc);
            followButton = (FocusButtonView)view.findViewById(R.id.btn_focus);
        }
    }

    /**
     * Copies the list item into a TopicCardBean, the type toggleSubscriptionFrom accepts, and
     * passes two fixed source labels with it. The count is copied only when present.
     */
    private void followTopic(MainListTopicItemBean successfulTopic, final Context context, final FocusButtonView focusButtonView) {
        final MainListTopicItemBean topicLocal = successfulTopic;
        final TopicCardBean recommendTopic = new TopicCardBean();
        recommendTopic.setId(topicLocal.id);
        recommendTopic.setTopicId(topicLocal.topicId);
        recommendTopic.setTopicName(topicLocal.topicName);
        recommendTopic.setDesc(topicLocal.desc);
        recommendTopic.setTopicIcon(topicLocal.topicIcon);
        recommendTopic.setOrder(topicLocal.order);
        recommendTopic.setStatusCode(topicLocal.status);
        if(topicLocal.count != null) {
            CountBean count = new CountBean(topicLocal.count.sub);
            recommendTopic.setCount(count);
        }
        TopicSubscribeManager.getInstance().toggleSubscriptionFrom("推荐关注","热门", recommendTopic, new TopicSubscribeManager.ResultCallback() {
            @Override
            public void onSuccess() {
                // Refreshes the button from the subscription state read again after the toggle.
                focusButtonView.setButtonSelected(true, TopicSubscribeManager.getInstance().isSubscribed(topicLocal.id) );
                // Push handling runs only when the toggle left the topic subscribed, that is,
                // after a follow rather than an unfollow.
                if (TopicSubscribeManager.getInstance().isSubscribed(recommendTopic.getId())) {
                    // A push status of 2 stops here, 1 calls togglePush, and any other
                    // value shows TopicPushDialog.
                    if (AppPreferences.getDefaultInstance().getNewsPushOpenStatus() == 2) {
                        return;
                    }
                    if (AppPreferences.getDefaultInstance().getNewsPushOpenStatus() == 1) {
                        // Both callbacks are empty, so the result of togglePush is ignored.
                        TopicSubscribeManager.getInstance().togglePush(topicLocal.topicId, new TopicSubscribeManager.ResultCallback() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure(int code) {

                            }
                        });
                    } else {
                        // The dialog is built with the adapter's context, not the clicked view's
                        // context.
                        TopicPushDialog.create(TopicAdapter.this.context).show(topicLocal.topicId);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                // A code above 0 shows the follow failure message; 0 or less shows the unfollow
                // failure message.
                if(code > 0) {
                    showFollowFailure(context);
                } else {
                    showUnfollowFailure(context);
                }
            }
        });
    }

    /**
     * Both toast helpers show a short fixed message in the given context.
     */
    public void showUnfollowFailure(Context context) {
        Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
    }

    public void showFollowFailure(Context context) {
        Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
    }
}
