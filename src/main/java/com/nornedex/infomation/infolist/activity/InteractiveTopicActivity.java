/*
 * Shows one topic's page: a collapsing header with the topic's name, subscriber count,
 * description, a blurred copy of its avatar as background and an optional banner, above a
 * ViewPager with two SingleTopicHotFragment tabs, "hot" and "new". onCreate wires the views and
 * listeners, builds both fragments and opens the "new" tab when the topic is already subscribed.
 * Header data arrives later through refreshHead; its SingleSiteBean then gates the share, edit,
 * focus and push buttons. Focus and push toggles go through TopicSubscribeManager callbacks, which
 * read the resulting state back and may offer push prompts. onDestroy reports the pull-to-refresh
 * count kept in preferences and frees the blurred bitmap.
 */
package com.nornedex.infomation.infolist.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.PublishMoodActivity;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.infolist.bean.CountBean;
import com.nornedex.infomation.activity.views.CropRelativeLayout;
import com.nornedex.infomation.activity.views.GoldPopWindow;
import com.nornedex.infomation.activity.views.MessagePopup;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.infolist.bean.SingleSiteBean;
import com.nornedex.infomation.infolist.view.FocusButtonView;
import com.nornedex.infomation.infolist.view.dialog.PushPermissionDialog;
import com.nornedex.infomation.infolist.view.dialog.TopicPushDialog;
import com.nornedex.infomation.infolist.view.mainlist.MainListTabView;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.AppStateUtils;
import com.nornedex.infomation.utils.BlurUtils;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.infomation.utils.ShareIntentHelper;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InteractiveTopicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Preference store for the pull-to-refresh counter, the one-day first-open push flag and the
     * news loading count that decides how push is offered after a focus.
     */
    private AppPreferences topicSettings;
    private SmartRefreshLayout refreshLayout;
    /**
     * Stays null until the first refreshHead call; the share, edit, focus, push and banner
     * handlers return early while it is null.
     */
    SingleSiteBean siteBean;
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleText, contentText, subscribersText, introText;
    private ImageView editButton, topicBgImage, avatarImage, backButton, bannerImage,pushButton;
    private TopicPagerAdapter pagerAdapter;
    private CropRelativeLayout cropLayout;
    private FocusButtonView focusButton;
    private RelativeLayout bannerLayout;
    MessagePopup goldTip;
    private View separationView;
    private ImageView rightButton;
    CoordinatorLayout coordinatorLayout;
    /**
     * Blurred background bitmap owned by this activity; it is recycled before being replaced and
     * again in onDestroy.
     */
    Bitmap topicBitmap;
    private GoldPopWindow goldPopWindow;

    /**
     * Static, so it is shared by every instance; the first instance to resume while it is true
     * resets it and rebuilds its fragments.
     */
    public static boolean isRefresh = false;

    protected SwipeBackLayout swipeBackLayout;
    /**
     * Backing list the pager adapter reads directly: index 0 is the "hot" fragment and index 1 the
     * "new" one, in the same order as the adapter's titles.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String topicId;
    private String topicName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this,false);
        setContentView(R.layout.activity_interactive_topic);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.a(false);
        // Each pull is counted in preferences (reported and reset in onDestroy) and then forwarded
        // to the fragment on the visible page; the cast holds because both places that fill the
        // list add only SingleTopicHotFragment.
        refreshLayout.a(new com.scwang.smartrefresh.layout.d.c_2() {
            @Override
            public void a_(com.scwang.smartrefresh.layout.a.j delegate) {
                topicSettings.setInteractiveRefreshCount(topicSettings.getInteractiveRefreshCount() + 1);
                ((SingleTopicHotFragment) fragments.get(viewPager.getCurrentItem())).refresh();
            }
        });
        topicSettings = AppPreferences.getDefaultInstance();
        topicId = getIntent().getStringExtra("topicId");
        // A missing name becomes an empty string so the event ID and fragments get a non-null
        // value; the edit button then falls back to the name in siteBean.
        topicName = getIntent().hasExtra("topicName") ? getIntent().getStringExtra("topicName") : "";
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        swipeBackLayout.setDrawStatus(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab);
        appBarLayout = (AppBarLayout) findViewById(R.id.action_bar);
        cropLayout = (CropRelativeLayout) findViewById(R.id.action_bar_parent);
        topicBgImage = (ImageView) findViewById(R.id.iv_topic_bg);
        // Darkens the header background image with a translucent black filter.
        topicBgImage.setColorFilter(Color.parseColor("#50000000"));
        avatarImage = (ImageView) findViewById(R.id.iv_topic_avatar);
        titleText = (TextView) findViewById(R.id.tv_action_title);
        // The crop layout is handed the background view; the app bar listener later passes it the
        // clamped scroll offset through setImageRadio.
        cropLayout.setTopicBg(topicBgImage);
        separationView = findViewById(R.id.item_separation_view);
        contentText = (TextView) findViewById(R.id.tv_topic_content);
        introText = (TextView) findViewById(R.id.tv_topic_intro);
        subscribersText = (TextView) findViewById(R.id.tv_topic_subscribers);
        focusButton = (FocusButtonView) findViewById(R.id.btn_focus);
        focusButton.setOnClickListener(this);
        bannerLayout = (RelativeLayout)findViewById(R.id.layout_banner_push);
        pushButton = (ImageView)findViewById(R.id.btn_topic_push);
        pushButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        rightButton = (ImageView) findViewById(R.id.btn_right);
        // Sharing is possible only after header data has loaded, since it needs siteBean.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == siteBean){
                    return;
                }
                ShareIntentHelper.shareSingleSite(siteBean, InteractiveTopicActivity.this);
            }
        });
        this.setEventID("SingleTheme_Browse_PPC_YZY", "SingleTheme_StayTime_PPC_YZY",topicName);
        goldPopWindow = (GoldPopWindow) findViewById(R.id.mGoldPopWindow);
        bannerImage = (ImageView)findViewById(R.id.iv_mbanner);
        editButton = (ImageView) findViewById(R.id.iv_edit);
        // The click event is logged before the null check, so every tap counts even before data
        // loads. A logged-out user is sent to login; a logged-in user opens PublishMoodActivity
        // only when both the category ID and topicId are non-empty, otherwise nothing happens.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MxStatisticsAgent.onEvent("Interaction_Dynamic_Click_ZJ");
                if (null == siteBean){
                    return;
                }
                if (!UserUtils.isLogin()){
                    UserUtils.openLogin(InteractiveTopicActivity.this, "");
                }else if (!TextUtils.isEmpty(siteBean.topic.cateId) && !TextUtils.isEmpty(topicId)){
                    Intent intent =  new Intent(getApplicationContext(),PublishMoodActivity.class);
                    intent.putExtra("cateid",siteBean.topic.cateId);
                    intent.putExtra("topicid",topicId);
                    intent.putExtra("topic_name", !TextUtils.isEmpty(topicName) ? topicName : siteBean.topic.topicName);
                    startActivity(intent);
                }
            }
        });

        // Must run before the offset listener measures cropLayout, because the top padding changes
        // its height.
        adjustStatusBarPadding();
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is clamped into the range from minus the scroll range up to zero.
                // Example: a 600 px background and a 200 px crop layout give a range of 400; an
                // offset of -450 clamps to -400, so verticalOffset is below absOffset and the
                // title slides in, while -300 stays unclamped and the title slides out.
                int scrollRange = topicBgImage.getHeight() - cropLayout.getHeight();
                int topMinOffset = -scrollRange;
                int absOffset = Math.max(topMinOffset, verticalOffset);//是负值
                absOffset = Math.min(absOffset, 0);
                cropLayout.setImageRadio(absOffset);
                if (verticalOffset < absOffset) {
                    // The visibility check starts the animation only on a change of state, not on
                    // every offset callback.
                    if (titleText.getVisibility() != View.VISIBLE) {
                        titleText.clearAnimation();
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.t_slide_in_bottom);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        titleText.startAnimation(animation);
                        // The title becomes visible at once, so the slide-in animation plays on a
                        // visible view.
                        titleText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The slide-out keeps the title visible while it runs and sets it INVISIBLE at
                    // the end, so it keeps its layout space instead of collapsing.
                    if (titleText.getVisibility() != View.INVISIBLE) {
                        titleText.clearAnimation();
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.t_slide_out_bottom);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                titleText.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                titleText.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        titleText.startAnimation(animation);
                    }
                }
            }
        });

        // Added in the same order as the adapter's titles, so position 0 is "hot" and position 1
        // is "new".
        fragments.add(SingleTopicHotFragment.newInstance("hot", topicId, topicName));
        fragments.add(SingleTopicHotFragment.newInstance("new", topicId, topicName));
        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
        // A limit of 2 covers both pages, so neither fragment is torn down when the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Custom tab views are set after setupWithViewPager because that call rebuilds the tabs
        // from the adapter and would drop views set earlier.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
        }
        tabLayout.getTabAt(0).select();


        // The stored subscription state decides the starting tab: subscribed topics open on the
        // "new" page.
        boolean isSubscribe = TopicSubscribeManager.getInstance().isSubscribed(topicId);
        // The first flag is false because this state comes from storage, not from a tap by the
        // user.
        updateFocusState(false, isSubscribe);
        if (isSubscribe) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Rebuilds both fragments with the same topic and selects the "new" tab every time, unlike
     * onCreate. It does nothing if called before onCreate has set up the views or when there is no
     * topicId.
     */
    public void refresh() {
        if (fragments == null || pagerAdapter == null || viewPager == null || tabLayout == null || topicId == null) {
            return;
        }
        fragments.clear();
        fragments.add(SingleTopicHotFragment.newInstance("hot", topicId, topicName));
        fragments.add(SingleTopicHotFragment.newInstance("new", topicId, topicName));
        if (pagerAdapter != null) {
            // Because getItemPosition returns POSITION_NONE, this discards the old fragments and
            // makes the pager call getItem again for the new list.
            pagerAdapter.notifyDataSetChanged();
        } else {
            pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }
        // The tabs are repopulated from the adapter here, so the custom tab views have to be
        // applied again.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
        }
        tabLayout.getTabAt(1).select();
    }

    /**
     * On KitKat and later, the header gets top padding equal to the status bar height so its
     * content sits below the bar. A lookup result of -1 (failure) or 0 falls back to 25 dp.
     */
    private void adjustStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getStatusHeight(this);
            if (statusBarHeight <= 0){
                statusBarHeight = DensityUtils2.dp2px(25);
            }
            cropLayout.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusHeight(Context context){
        // -1 is returned when the lookup fails, which adjustStatusBarPadding treats as "use the
        // default".
        int statusHeight = -1;
        try {
            // Reads the platform's internal status_bar_height dimension ID through reflection,
            // then resolves it to pixels. Any exception on the way leaves the result at -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * An inner class, so getItem and getCount read the activity's fragments list. The titles array
     * has two entries, so getPageTitle and createTabView only work for positions 0 and 1.
     */
    public class TopicPagerAdapter extends FragmentStatePagerAdapter {

        final String[] titles = {"精选", "最新"};

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of a NullPointerException.
            return fragments == null ? 0 : fragments.size();
        }

        public View createTabView(int position) {
            // Inflated with the application context and no parent; the tab takes over sizing once
            // the view is set as its custom view.
            MainListTabView tabView = (MainListTabView) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.layout_topic_tab, null);
            tabView.setTitle(titles[position]);
            return tabView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every fragment as gone whenever notifyDataSetChanged runs, which is what lets
            // refresh swap in the new fragment list.
            return POSITION_NONE;
        }
    }


    /**
     * Only the first bean is kept; later calls are ignored, so the header is filled once per
     * activity.
     */
    public void refreshHead(SingleSiteBean siteBean) {
        if (this.siteBean == null) {
            this.siteBean = siteBean;
            updateTopicInfo();
        }
    }

    /**
     * Assumes siteBean, its topic, count and icon are non-null; only the operate block is checked.
     */
    private void updateTopicInfo() {
        titleText.setText(siteBean.topic.topicName);
        contentText.setText(siteBean.topic.topicName);
        subscribersText.setText(siteBean.topic.count.sub + "");
        introText.setText(siteBean.topic.desc);
        pushButton.setSelected(TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id));
        glideRequests
                .load(siteBean.topic.icon.url)
                .asBitmap()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .animate(R.anim.crop_image_fade_anim)
                .listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (topicBitmap != null && !topicBitmap.isRecycled()) {
                            topicBitmap.recycle();
                            topicBitmap = null;
                        }
                        topicBitmap = BlurUtils.blur(resource, 5, 5, 5);
                        topicBgImage.setImageBitmap(topicBitmap);
                        return false;
                    }
                })
                .into(avatarImage);
        // The banner is loaded and shown only when the bean carries operate data; a tap routes to
        // its URI.
        if (null != siteBean.operate){
            glideRequests
                    .load(siteBean.operate.img)
                    .asBitmap()
                    .animate(R.anim.crop_image_fade_anim)
                    .into(bannerImage);
            bannerImage.setVisibility(View.VISIBLE);
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != siteBean){
                        UriRouter.openUri(InteractiveTopicActivity.this, siteBean.operate.uri);
                    }
                }
            });
        }
    }

    /**
     * When focused, the push banner is shown and the separator hidden, and the reverse when not.
     * isFocusMySelf marks a change the user just made rather than a restored state.
     */
    private void updateFocusState(boolean isFocusMySelf, boolean isFocus) {
        bannerLayout.setVisibility(isFocus?View.VISIBLE:View.GONE);
        focusButton.setButtonSelected(isFocusMySelf, isFocus);
        separationView.setVisibility(isFocus ? View.GONE : View.VISIBLE);
    }

    /**
     * Only sets the gold text on the pop window, and only when that view was found.
     */
    public void showGoldAnination(int gold) {
        if (goldPopWindow != null)
            goldPopWindow.setGoldText(gold + "");
    }

    @Override
    public void onClick(View view) {
        setActive(true);
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_focus:
                // Both the focus and push actions need the topic ID from siteBean, so they are
                // ignored until header data loads.
                if (null == siteBean) {
                    return;
                }

                focusTopic();
                break;
            case R.id.btn_topic_push:
                if (null == siteBean) {
                    return;
                }
                // togglePush flips the push state; on success the button reads the state back from
                // the manager instead of assuming the new value.
                TopicSubscribeManager.getInstance().togglePush(siteBean.topic.id, new TopicSubscribeManager.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        pushButton.setSelected(TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id));
                        // The first-open push dialog is offered once. The preference is cleared
                        // before the check on notification state, so it is not retried.
                        if (TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id) && topicSettings.isOneDayFirstOpenPushSwitch()){
                            topicSettings.setOneDayFirstOpenPushSwitch(false);
                            if (!AppStateUtils.isNotificationEnabled(InteractiveTopicActivity.this)){
                                PushPermissionDialog.create(InteractiveTopicActivity.this, "1stOpen").show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // A positive error code shows the open-failed toast; zero or negative
                        // shows the cancel-failed one. The same rule is used for every push
                        // callback here.
                        if (errorCode > 0){
                            showpushFailToast();
                        }else{
                            showunpushFailToast();
                        }
                    }
                });
                break;
        }
    }

    public void refreshStatus(boolean isSuccess) {
        if (isSuccess) {
            refreshLayout.c(1000);
        } else {
            refreshLayout.b(1000, false);
        }
    }

    /**
     * 关注主题
     */
    private void focusTopic() {
        // Builds a TopicCardBean from the header data because the subscription manager takes that
        // type. The subscriber count is copied in so the manager has the current number.
        final TopicCardBean mTopic = new TopicCardBean();
        mTopic.setId(siteBean.topic.id);
        mTopic.setTopicId(siteBean.topic.id);
        mTopic.setTopicName(siteBean.topic.topicName);
        mTopic.setDesc(siteBean.topic.desc);
        mTopic.setTopicIcon(siteBean.topic.icon.url);
        mTopic.setOrder(siteBean.topic.order);
        mTopic.setStatusCode(siteBean.topic.status);
        if (mTopic.getCount() == null) {
            mTopic.setCount(new CountBean(siteBean.topic.count.sub));
        } else {
            mTopic.getCount().setSub(siteBean.topic.count.sub);
        }

        TopicSubscribeManager.getInstance().toggleSubscription("单个主题站", mTopic, new TopicSubscribeManager.ResultCallback() {
            @Override
            public void onSuccess() {
                // Announces the change through the action_topic_focus_data_refresh broadcast, then
                // reads the subscription state back from the manager.
                sendBroadcast(new Intent("action_topic_focus_data_refresh"));
                boolean focused = TopicSubscribeManager.getInstance().isSubscribed(topicId);
                updateFocusState(true, focused);
                // The guide is offered once: the preference is cleared at once, while the popup
                // anchored to the push button is created 300 ms later.
                if (focused && SettingsPrefs.isNeedShowSingleSiteGuide(getApplicationContext())) {
                    focusButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goldTip = new MessagePopup(false,pushButton,"打开通知,获得更新提醒");
                        }
                    }, 300);
                    SettingsPrefs.clearNeedShowSingleSiteGuide(getApplicationContext());
                }
                // The count is taken back from mTopic, which was passed to toggleSubscription; if
                // it has no count, the old value is kept.
                siteBean.topic.count.sub = mTopic != null && mTopic.getCount() != null ? mTopic.getCount().getSub() : siteBean.topic.count.sub;
                subscribersText.setText(siteBean.topic.count.sub + "");
                // After a fresh focus with push still off, the stored news loading count decides
                // the next step: 2 does nothing, 1 turns push on directly, and any other value
                // shows TopicPushDialog.
                if (focused && !TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id) && topicSettings.getNewsLoadingCountHot() != 2){//没打开通知
                    pushButton.setSelected(TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id));
                    if (topicSettings.getNewsLoadingCountHot() == 1) {
                        TopicSubscribeManager.getInstance().togglePush(siteBean.topic.id, new TopicSubscribeManager.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                pushButton.setSelected(TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id));
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                if (errorCode > 0){
                                    showpushFailToast();
                                }else{
                                    showunpushFailToast();
                                }
                            }
                        });
                    }else{
                        TopicPushDialog.create(InteractiveTopicActivity.this).showWithCallback(siteBean.topic.id, new TopicPushDialog.Callback() {
                            @Override
                            public void onSuccess() {
                                pushButton.setSelected(TopicSubscribeManager.getInstance().isPushTagged(siteBean.topic.id));
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                if (errorCode > 0){
                                    showpushFailToast();
                                }else{
                                    showunpushFailToast();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode > 0){
                    showSubFailToast();
                }else{
                    showunSubFailToast();
                }
            }
        });
    }

    /**
     * Each toast names the failed action; the two cancel cases share the same text.
     */
    public void showunSubFailToast(){
        Toast.makeText(this, "取消失败", Toast.LENGTH_SHORT).show();
    }

    public void showSubFailToast(){
        Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
    }

    public void showunpushFailToast(){
        Toast.makeText(this, "取消失败", Toast.LENGTH_SHORT).show();
    }

    public void showpushFailToast(){
        Toast.makeText(this, "打开失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Tracks the edit button's slide state so show and hide animate only on an actual change.
     */
    boolean floatButtonVisible = true;

    /**
     * Hiding slides the edit button 85 dp to the right; showing brings it back to translation 0.
     */
    public void floatButtonShow(boolean show) {
        if (editButton == null){
            return;
        }
        editButton.clearAnimation();
        if (show) {
            if (!floatButtonVisible) {
                editButton.animate().translationX(0);
                floatButtonVisible = true;
            }
        } else {
            if (floatButtonVisible) {
                editButton.animate().translationX(DensityUtils2.dp2px(85));
                floatButtonVisible = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before refresh, so one set of the flag triggers exactly one rebuild.
        if (isRefresh){
            isRefresh = false;
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Because the count lives in preferences, it carries over until a destroy reports it as
        // "Theme" and resets it to 0.
        int count = topicSettings.getInteractiveRefreshCount();
        if (count > 0) {
            Map<String,String> value = new LinkedHashMap<>();
            value.put("Theme", "" + count);
            MxStatisticsAgent.onEvent("News_Refresh_PPC_YZY", value);
            topicSettings.setInteractiveRefreshCount(0);
        }
        // The blurred bitmap is recycled here because this activity created it and no view needs
        // it after destroy.
        if (topicBitmap != null && !topicBitmap.isRecycled()) {
            topicBitmap.recycle();
            topicBitmap = null;
        }
        super.onDestroy();
    }
}
