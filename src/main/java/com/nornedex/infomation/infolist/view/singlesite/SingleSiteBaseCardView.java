/*
 * Displays one list card made of a top header and a bottom action bar, and decides when the card
 * counts as read. The ListItem callbacks setActive and deactivate map to markShown and markHidden,
 * and taps on the card or on the bottom bar mark it active as user-driven through setIsActive.
 * When the card becomes inactive it may raise per-source browse counters and report a read to
 * ReadRecordManager. markHidden also raises loading counters when the source is 1 or 2.
 * setGlideRequestManager must come before setData, because bindData hands the manager held at that
 * moment to the top view.
 */
package com.nornedex.infomation.infolist.view.singlesite;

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
import com.nornedex.infomation.infolist.view.mainlist.MainListCallback;
import com.nornedex.infomation.user.gold.ReadCallback;
import com.nornedex.infomation.user.gold.ReadRecordManager;
import com.nornedex.infomation.moduel.redpacket.RedPacketController;
import com.nornedex.infomation.utils.ClickThrottle;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;

/**
 * Base card of single site
 */
public class SingleSiteBaseCardView extends LinearLayout implements GlideRequestManagerAware, ListItem {
    /**
     * Bean bound by setData. It is read by the click handler, the read report and markHidden,
     * which needs its comment field to be non-null.
     */
    private MainListCardBean cardData;
    /**
     * Source selector: 1 and 2 choose which pair of preference counters is raised, and any other
     * value raises none.
     */
    private int from;

    protected RequestManager glideManager;

    private SingleSiteListCardTopView topView;
    protected SingleSiteCardBottomView bottomView;
    /**
     * Wall-clock milliseconds set by markShown. It stays 0 until the first show, and a value of 0
     * or less skips the two-second dwell test.
     */
    private long lastActiveTime;
    private boolean isActive = false;
    /**
     * Set by a user-driven call that actually changes the state. It lets the next deactivation
     * count as a read whatever the dwell time, and is cleared by each deactivation that counts.
     */
    private boolean activatedOnce = false;

    public SingleSiteBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns at once when the state is unchanged, so a user tap on a card that is already active
     * does not set activatedOnce.
     */
    public void setIsActive(boolean isActive, boolean fromUser) {
        if (this.isActive == isActive) {
            return;
        }
        this.isActive = isActive;
        if (fromUser) {
            activatedOnce = true;
        }

        if (!isActive) {
            // Count as read only after user interaction or when the card stayed active for at least 2 seconds
            if (isActive || activatedOnce || lastActiveTime <= 0 || (System.currentTimeMillis() - lastActiveTime >= 2000)) {
                if (!isActive) {
                    activatedOnce = false;
                }
            } else {
                return;
            }

            AppPreferences ap = AppPreferences.getDefaultInstance();
            switch (from) {
                case 1:
                    ap.setNewsBrowseCountSingleTheme(ap.getNewsBrowseCountSingleTheme() + 1);
                    break;
                case 2:
                    ap.setNewsBrowseCountMyLike(ap.getNewsBrowseCountMyLike() + 1);
                    break;
            }

            // Reads are reported only when red packets are off. A failed report is ignored.
            if (!RedPacketController.isRedPacketEnabled()) {
                ReadRecordManager.recordRead(getContext().getApplicationContext(), cardData.topicId, new ReadCallback() {
                    @Override
                    public void onSuccess(boolean showGold, int goldNum) {
                        // The gold animation goes to whichever of the three host activity types
                        // contains the card. Any other host shows nothing.
                        if (getContext() instanceof HomeActivity) {
                            ((HomeActivity) getContext()).showGoldAnination(goldNum);
                        } else if (getContext() instanceof SingleTopicActivity) {
                            ((SingleTopicActivity) getContext()).showGoldAnination(goldNum);
                        } else if (getContext() instanceof InteractiveTopicActivity) {
                            ((InteractiveTopicActivity) getContext()).showGoldAnination(goldNum);
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                    }
                });
            }
        }
    }

    public boolean getIsActive() {
        return isActive;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The top view is optional and is null-checked in bindData. The layout must contain
        // layout_bottom, because bottomView is used without a check.
        topView = (SingleSiteListCardTopView) findViewById(R.id.layout_top);
        bottomView = (SingleSiteCardBottomView) findViewById(R.id.layout_bottom);
        // Taps on the bottom bar reach the card through this listener and mark it active as
        // user-driven.
        bottomView.setActiveListener(new MainListCallback() {
            @Override
            public void onEvent() {
                setIsActive(true, true);
            }
        });
    }

    public void setData(MainListCardBean cardData, int from) {
        this.cardData = cardData;
        this.from = from;
        bindData();
    }

    public MainListCardBean getData() {
        return cardData;
    }

    public int getFrom() {
        return from;
    }

    /**
     * Rebinds both subviews and replaces the card's click listener on every call.
     */
    public void bindData() {
        if (topView != null) {
            topView.setData(glideManager, cardData);
        }
        bottomView.setData(cardData);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottle.isClickAllowed()) {
                    return;
                }

                // A tap counts as a user activation only when the host is a BaseActivity.
                if (getContext() instanceof BaseActivity) {
                    ( (BaseActivity) getContext()).setActive(true);
                    setIsActive(true, true);
                }

                // Interactive cards open the comment screen, except when the card already sits
                // inside that screen.
                if ("interact".equals(cardData.content.type)) {
                    if (!(getContext() instanceof PushCommentActivity)) {
                        Intent intent = new Intent(getContext(), PushCommentActivity.class);
                        intent.putExtra("from", PushCommentActivity.FROM_OTHER);
                        intent.putExtra("data", cardData);
                        intent.putExtra("slide", "false");
                        getContext().startActivity(intent);

                        LinkedHashMap<String, String> values = new LinkedHashMap<>();
                        values.put("newsid", cardData.id);
                        // Here v is the card itself, so the logged type depends on the card's own
                        // id.
                        values.put("type", R.id.layout_hot_commit == v.getId() ? "wonderful-comm" : "ordinary-comm");
                        MxStatisticsAgent.onEvent("Comment_Click_PPC_YZY", values);
                    }
                } else {
                    // Other cards open the detail screen only when page_url is non-empty.
                    // Otherwise the tap only activates the card.
                    if (!TextUtils.isEmpty(cardData.content.page_url)) {
                        Intent intent = new Intent(getContext(), MessageDetailActivity.class);
                        intent.putExtra("data", cardData);
                        getContext().startActivity(intent);

                    }
                }
            }
        });
    }

    public void markShown() {
        // The time is stored before activating, so the two-second dwell is measured from this
        // show.
        lastActiveTime = System.currentTimeMillis();
        setIsActive(true, false);
    }

    public void markHidden() {
        // Deactivation may count a read. The loading counters below are raised on every call, even
        // when the card was already inactive.
        setIsActive(false, false);

        AppPreferences ap = AppPreferences.getDefaultInstance();
        switch (from) {
            case 1:
                ap.setNewsLoadingCountSingleTheme(ap.getNewsLoadingCountSingleTheme() + 1);
                if (cardData.comment.status) {
                    ap.setWonderfulCommShowCount(ap.getWonderfulCommShowCount() + 1);
                }
                break;
            case 2:
                ap.setNewsLoadingCountMyLike(ap.getNewsLoadingCountMyLike() + 1);
                if (cardData.comment.status) {
                    ap.setWonderfulCommShowCount(ap.getWonderfulCommShowCount() + 1);
                }
                break;
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        markShown();
    }

    @Override
    public void deactivate(View oldActiveView, int oldActiveViewPosition) {
        markHidden();
    }

    @Override
    public void setGlideRequestManager(RequestManager glideRequestManager) {
        glideManager = glideRequestManager;
    }

    public RequestManager getGlideRequestManager() {
        return glideManager;
    }
}
