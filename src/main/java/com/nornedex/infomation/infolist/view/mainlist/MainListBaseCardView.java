/*
 * Card view for one item of the main list. It binds data into its top and bottom sub-views, opens
 * a comment or detail screen on click, and records read statistics. The list drives it through
 * setActive and deactivate, which call onCardShown and onCardHidden. Those calls and clicks all
 * lead into setIsActive, which bumps counters and records a read when the card loses its active
 * state. The bottom view reports taps back through a callback, so they count as engagement.
 * setData or setHotData must run before show, hide or click, because all three read the bound
 * data.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.MessageDetailActivity;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.views.GlideRequestManagerAware;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.infolist.activity.BaseActivity;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.moduel.redpacket.RedPacketController;
import com.nornedex.infomation.user.gold.ReadCallback;
import com.nornedex.infomation.user.gold.ReadRecordManager;
import com.nornedex.infomation.utils.ClickThrottle;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;

public class MainListBaseCardView extends LinearLayout implements GlideRequestManagerAware, ListItem {
    protected RequestManager glideRequestManager;

    /**
     * active is the current state. activePending marks that the card was engaged through a click,
     * which lets the next deactivation count even if it comes within two seconds.
     */
    private boolean active = false;
    private boolean activePending = false;
    /**
     * Time of the last onCardShown in milliseconds; 0 means never shown, which skips the
     * two-second rule.
     */
    private long lastActiveTime;
    /**
     * Set by setHotData and passed to the top view as its hot flag; setData does not reset it.
     */
    public boolean hot = false;

    private MainListCardBean data;
    /**
     * Scene code: 4 and 5 select the hot and focus counters, and any other value bumps no counter.
     */
    private int from;

    private MainListCardTopView topView;
    private MainListCardBottomView bottomView;

    public MainListBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Acts only when the state actually changes, so passing keep to an already active card has no
     * effect. For example, a card shown at 0 ms and hidden at 1500 ms with no click returns early.
     * Hidden at 2500 ms, or after a click has set activePending, it counts.
     */
    public void setIsActive(boolean active, boolean keep) {
        if (this.active != active) {
            this.active = active;

            if (keep) activePending = true;

            // 仅在失去激活状态时统计；未被点击且显示不足两秒的卡片不计入
            if (this.active || (!activePending && lastActiveTime > 0 && System.currentTimeMillis() - lastActiveTime < 2000)) return;
            // Clears the engagement mark once it has been used, so the next short display is
            // filtered again.
            if (!this.active) activePending = false;

            int sceneIndex = from;
            AppPreferences preferences = AppPreferences.getDefaultInstance();
            switch (sceneIndex) {
                case 4:
                    preferences.setNewsBrowseCountHot(preferences.getNewsBrowseCountHot() + 1);
                    break;

                case 5:
                    preferences.setNewsBrowseCountFocus(preferences.getNewsBrowseCountFocus() + 1);
                    break;
            }

            // The read is recorded only when red packets are off; the browse counters above are
            // bumped either way.
            boolean isRedpacketEnabled = RedPacketController.isRedPacketEnabled();
            if (!isRedpacketEnabled) {
                ReadRecordManager.recordRead(getContext().getApplicationContext(), data.topicId, new ReadCallback() {
                    @Override
                    public void onSuccess(boolean registerSuccess, int goldNum) {
                        // The gold animation is shown only on these three host activities; any
                        // other host shows nothing.
                        if (getContext() instanceof HomeActivity) {
                            HomeActivity activity = (HomeActivity) getContext();
                            activity.showGoldAnination(goldNum);
                        } else if (getContext() instanceof SingleTopicActivity) {
                            SingleTopicActivity activity = (SingleTopicActivity) getContext();
                            activity.showGoldAnination(goldNum);
                        } else if (getContext() instanceof InteractiveTopicActivity) {
                            InteractiveTopicActivity activity = (InteractiveTopicActivity) getContext();
                            activity.showGoldAnination(goldNum);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                });
            }
        }
    }

    public boolean getIsActive() {
        return active;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        topView = (MainListCardTopView) findViewById(R.id.layout_top);
        bottomView = (MainListCardBottomView) findViewById(R.id.layout_bottom);

        // A tap on the bottom view is treated like a click on the card itself, marking it active
        // with keep.
        if (bottomView != null) {
            bottomView.setActiveListener(new MainListCallback() {
                @Override
                public void onEvent() {
                    MainListBaseCardView.this.setIsActive(true, true);
                }
            });
        }
    }

    public void setData(MainListCardBean data, int from) {
        this.data = data;
        this.from = from;

        refresh();
    }

    public void setHotData(MainListCardBean data, int from) {
        this.data = data;
        this.from = from;
        hot = true;

        refresh();
    }

    public MainListCardBean getData() {
        return data;
    }

    public int getFrom() {
        return from;
    }

    public void refresh() {
        bindViews(hot);
    }

    /**
     * Runs on every setData, setHotData and refresh, and replaces the click listener each time.
     */
    public void bindViews(boolean isHot) {
        if (topView != null) {
            topView.setFrom(from);
            topView.setData(glideRequestManager, isHot, data);
        }

        if (bottomView != null) {
            bottomView.setData(data);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttled so that quick repeat taps do not open the target screen twice.
                if (ClickThrottle.isClickAllowed()) {
                    // The card is marked as engaged before navigating only when its host is a
                    // BaseActivity.
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).setActive(true);
                        MainListBaseCardView.this.setIsActive(true, true);
                    }

                    // Interact cards open the comment screen. Other cards open the detail page
                    // only when page_url is non-empty; otherwise the click does nothing beyond the
                    // activation above.
                    if ("interact".equals(data.content.type)) {  // 评论弹框
                        Intent intent = new Intent(getContext(), PushCommentActivity.class);
                        intent.putExtra("from", PushCommentActivity.FROM_OTHER);
                        intent.putExtra("data", data);
                        intent.putExtra("slide", "false");
                        getContext().startActivity(intent);

                        LinkedHashMap<String, String> map = new LinkedHashMap<>();
                        map.put("newsid", data.id);
                        // v is this card, so the type depends on whether the card's own id is
                        // layout_hot_commit.
                        map.put("type", R.id.layout_hot_commit == v.getId() ? "wonderful-comm" : "ordinary-comm");
                        MxStatisticsAgent.onEvent("Comment_Click_PPC_YZY", map);
                    } else if (!TextUtils.isEmpty(data.content.page_url)) {
                        Intent intent = new Intent(getContext(), MessageDetailActivity.class);
                        intent.putExtra("data", data);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Starts the two-second timer that setIsActive uses. Then, for scenes 4 and 5, it counts a
     * load, plus a featured-comment impression when the card carries one.
     */
    public void onCardShown() {
        lastActiveTime = System.currentTimeMillis();
        setIsActive(true, false);

        AppPreferences preferences = AppPreferences.getDefaultInstance();
        switch (from) {
            case 4:
                preferences.setNewsLoadingCountHot(preferences.getNewsLoadingCountHot() + 1);

                if (data.comment.status) {
                    int showCount = preferences.getWonderfulCommShowCount();
                    preferences.setWonderfulCommShowCount(showCount + 1);
                }
                break;
            case 5:
                preferences.setNewsLoadingCountFocus(preferences.getNewsLoadingCountFocus() + 1);

                if (data.comment.status) {
                    int showCount = preferences.getWonderfulCommShowCount();
                    preferences.setWonderfulCommShowCount(showCount + 1);
                }
                break;
        }
    }

    public void onCardHidden() {
        setIsActive(false, false);
    }

    public void onEnterList() {
    }

    public void onLeaveList() {
    }

    /**
     * The ListItem callbacks ignore the view and the code and map straight to show and hide.
     */
    @Override
    public void setActive(View v, int what) {
        onCardShown();
    }

    @Override
    public void deactivate(View v, int what) {
        onCardHidden();
    }

    public void setFocusBtnStatus() {
        if (topView != null) {
            topView.setFocusBtnStatus();
        }
    }

    @Override
    public void setGlideRequestManager(RequestManager glideRequestManager) {
        this.glideRequestManager = glideRequestManager;
    }

    public RequestManager getGlideRequestManager() {
        return glideRequestManager;
    }

    public void setUid(String uid) {
        if (topView != null) topView.setUid(uid);
    }

    public void setEditMode(boolean editMode, TopicEditListener listener) {
        if (topView != null) topView.setEditMode(editMode, listener);
    }

    public interface TopicEditListener {
        void onCardDeleted(String cardId);
    }
}
