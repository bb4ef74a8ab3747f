/*
 * Runs the app's main screen: a tab bar bound to a non-swiping pager that holds a home, topic and
 * mine fragment, plus a red-packet icon, a red-packet popup and a gold animation view. onCreate
 * runs a fixed startup order: first-run guide or push plugin setup, update check, daily entry
 * counting, token refresh, fragment and view setup, then intent routing and receiver registration.
 * Every page change goes through onPageSelected into switchTab, which tracks mPosition and calls
 * onHide/onShow on the fragments; onResume and onPause repeat those calls for the current page.
 * onDestroy sends counters kept in preferences to the statistics agent and unregisters the three
 * receivers registered in onCreate.
 */
package com.nornedex.infomation.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPluginPlatformInterface;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.AnimationBaseActivity;
import com.nornedex.infomation.activity.StartGuideActivity;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.infomation.activity.views.GoldPopWindow;
import com.nornedex.infomation.activity.views.exdesign.StatusBarCoordinatorLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.api.AppInfoUtils;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.home.adapter.HomeTabAdapter;
import com.nornedex.infomation.home.tabs.HomeFragment;
import com.nornedex.infomation.home.tabs.MineFragment;
import com.nornedex.infomation.home.tabs.TabFragment;
import com.nornedex.infomation.home.tabs.TopicFragment;
import com.nornedex.infomation.home.view.NoScrollViewPager;
import com.nornedex.infomation.infolist.view.dialog.PushPermissionDialog;
import com.nornedex.infomation.moduel.redpacket.RedPacketController;
import com.nornedex.infomation.moduel.statistics.BaseActionContent;
import com.nornedex.infomation.moduel.update.UpdateManager;
import com.nornedex.infomation.net.utils.NetworkChangedReceiver;
import com.nornedex.infomation.net.utils.NetworkState;
import com.nornedex.infomation.player.PlayerManager;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.gold.ReadRecordManager;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.AppStateUtils;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.EventDispatcher;
import com.nornedex.infomation.utils.NetworkUtils;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.nornedex.infomation.utils.ToastUtils;
import com.nornedex.infomation.utils.UsageTimer;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.listener.AccountListener;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Implements the page-change listener so the pager reports page selection to onPageSelected, which
 * drives all per-page show/hide bookkeeping.
 */
public class HomeActivity extends AnimationBaseActivity implements ViewPager.OnPageChangeListener {
    private StatusBarCoordinatorLayout coordinatorLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HomeTabAdapter pagerAdapter;
    /**
     * Filled by initFragments in a fixed order: index 0 home, 1 topic, 2 mine; casts at index 0
     * and 2 and the mPosition == 2 check depend on this order.
     */
    private ArrayList<TabFragment> fragments = new ArrayList<>();
    private AppPreferences prefs;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime;
    private AuthBroadcastReceiver authReceiver;
    /**
     * Started in onResume and stopped in onPause, so it measures foreground time only.
     */
    UsageTimer sessionTracker;

    private ImageView redPacketIcon;
    private RedPacketController guidePopup;
    private GoldPopWindow goldPopWindow;


    /**
     * Does nothing until initViews has looked up goldPopWindow; the value is passed on as text.
     */
    public void showGoldAnination(int value) {
        if (goldPopWindow != null) {
            goldPopWindow.setGoldText(value + "");
        }
    }

    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy.
     */
    NetworkChangedReceiver networkReceiver = new NetworkChangedReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(HomeActivity.this, true);

        getWindow().setFormat(PixelFormat.TRANSPARENT);

        setContentView(R.layout.activity_home);
        // On first run the guide activity opens on top with no transition and the push plugin is
        // not created; after that, initPlugin runs only when parserIntent gets a fromHobbyChoice
        // extra.
        if (SettingsPrefs.isFirstRun(getApplicationContext())) {
            startActivity(new Intent(this, StartGuideActivity.class));
            overridePendingTransition(0, 0);
        } else {
            initPlugin();
        }
        //激活上报
        new BaseActionContent("active").report();
        sessionTracker = new UsageTimer(getApplicationContext());

        // prefs must be set before the next three calls, which all read it.
        prefs = AppPreferences.getInstance(this);
        checkUpdate();
        checkDailyEntry();
        refreshAccountToken();
        // Fragments must exist before initViews, because it hands the list to the adapter and
        // calls onPageSelected(0), which indexes the list.
        initFragments();
        initViews();

        // Runs after initViews so the GOTO branch finds the adapter and pager already set.
        parserIntent(getIntent());
        authReceiver = new AuthBroadcastReceiver();
        IntentFilter filter = new IntentFilter("action_login_success");
        registerReceiver(authReceiver, filter);
        registerReceiver(pageChangeReceiver, new IntentFilter("action_home_change_page"));

        IntentFilter ilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, ilter);
        NetworkState.getInstance().updateNetworkType();

        ReadRecordManager.refresh(getApplicationContext());

        // Shows the red-packet guide at most once per launch, only when the stored day differs
        // from the controller's day and it has been shown fewer than 3 times. A stored -1 defers
        // it to the delayed task below; any other stored day, e.g. 5 while today is 6, shows it
        // right away.
        if (RedPacketController.getDayOfMonth() != prefs.getKtLastRedPacketTime()) {
            if (AppPreferences.getDefaultInstance().getFirstShowNewerRedPacketTime() < 3) {
                if (prefs.getKtLastRedPacketTime() == -1) {
                    pendingHomeGuide = true;
                } else {
                    pendingHomeGuide = false;
                    showGuide("homepage");
                }
            }
        }

        // After 2000 ms, clears push notifications and shows the guide deferred above;
        // coordinatorLayout is already set by initViews at this point.
        coordinatorLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                JPushInterface.clearAllNotifications(getApplicationContext());
                if (pendingHomeGuide) {
                    showGuide("homepage");
                }
            }
        }, 2000);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parserIntent(intent);
    }

    /**
     * Only the first present extra among url, finish, fromHobbyChoice and GOTO is acted on, in
     * that priority. The type check below runs regardless, so an intent with both url and type
     * redpacket opens the link and also shows the task guide.
     */
    public void parserIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("url")) {
                String url = intent.getStringExtra("url");
                UriRouter.openUri(this, url);
                ReadRecordManager.reportWalletInfo(getApplicationContext(), null);

                JPushInterface.clearAllNotifications(getApplicationContext());
            } else
                if (intent.hasExtra("finish")) {
                    finish();
                } else if (intent.hasExtra("fromHobbyChoice")) {
                    // Casts index 0 to HomeFragment, which holds because initFragments adds it
                    // first.
                    if (fragments != null && fragments.size() > 0) {
                        ((HomeFragment) fragments.get(0)).refreshMine();
                    }
                    // The plugin is created here, after onStart already skipped it as null, so it
                    // is started by hand right away.
                    initPlugin();
                    if (pluginInterface != null) {
                        pluginInterface.onStart(this);
                    }
                } else if (intent.hasExtra("GOTO")) {
                    String goWhere = intent.getStringExtra("GOTO");
                    // "0" and "1" open page 0 and pick inner tab 0 or 1 of the home fragment, "2"
                    // opens page 1, "3" opens page 2; other values do nothing. Each guard checks
                    // the adapter has enough pages for the index it uses.
                    switch (goWhere) {
                        case "0":
                            if (pagerAdapter != null && viewPager != null && pagerAdapter.getCount() > 0) {
                                viewPager.setCurrentItem(0, false);
                                ((HomeFragment) pagerAdapter.getItem(0)).selectTab(0);
                            }
                            break;
                        case "1":
                            if (pagerAdapter != null && viewPager != null && pagerAdapter.getCount() > 0) {
                                viewPager.setCurrentItem(0, false);
                                ((HomeFragment) pagerAdapter.getItem(0)).selectTab(1);
                            }
                            break;
                        case "2":
                            if (pagerAdapter != null && viewPager != null && pagerAdapter.getCount() > 1) {
                                viewPager.setCurrentItem(1, false);
                            }
                            break;
                        case "3":
                            if (pagerAdapter != null && viewPager != null && pagerAdapter.getCount() > 2) {
                                viewPager.setCurrentItem(2, false);
                            }
                            break;
                    }
                }
            String typed = intent.getStringExtra("type");
            if ("redpacket".equals(typed)) {
                showGuide("task");
            }
        }
    }


    private JPluginPlatformInterface pluginInterface;

    /**
     * On login success, syncs followed topics and registers a push tag for the user's uid,
     * skipping the tag when the user or uid is null.
     */
    public class AuthBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("action_login_success")) {
                TopicSubscribeManager.getInstance().syncFollowedTopics();
                UserPOJO userInfo = UserUtils.getAuthInfo().getUser();
                if (userInfo != null && userInfo.uid != null) {
                    TopicSubscribeManager.getInstance().registerPushTag(userInfo.uid);
                }
            }
        }
    }


    /**
     * Syncs push tags and creates the plugin interface; onStart, onStop and onActivityResult
     * forward to the plugin only after this has run.
     */
    private void initPlugin() {
        TopicSubscribeManager.getInstance().syncPushTags();
        pluginInterface = new JPluginPlatformInterface(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pluginInterface != null) {
            pluginInterface.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pluginInterface != null) {
            pluginInterface.onStop(this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is forwarded to the push plugin.
        if (requestCode == 10001 && pluginInterface != null) {
            pluginInterface.onActivityResult(this, requestCode, resultCode, data);
        }
        // A result code of 1002 with need_bind set opens the bind-phone flow, passing the from
        // extra along.
        if (resultCode == 1002 && data.getBooleanExtra("need_bind", false)) {
            UserUtils.openBindPhoneFrom(HomeActivity.this, data.getStringExtra("from"));
        }
    }

    private void initViews() {
        coordinatorLayout = (StatusBarCoordinatorLayout) findViewById(R.id.layout_content);

        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        goldPopWindow = (GoldPopWindow) findViewById(R.id.mGoldPopWindow);

        pagerAdapter = new HomeTabAdapter(this);
        pagerAdapter.setItems(fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // setupWithViewPager builds one tab per adapter page; the loop then replaces each tab's
        // view with the adapter's custom one.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }

        // With three pages and a limit of 3, no page is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).select();
        // Called by hand before the listener is added, so switchTab runs once for page 0;
        // mPosition goes from -1 to 0 and no onHide is called.
        onPageSelected(0);

        viewPager.addOnPageChangeListener(this);
        // Reselecting the current tab refreshes that fragment; selecting jumps to the page without
        // a smooth scroll.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                fragments.get(tab.getPosition()).onRefresh();
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
            }
        });

        redPacketIcon = (ImageView) findViewById(R.id.red_packet_icon);
        // With the icon flag off, a click only re-evaluates visibility, hiding the icon. Otherwise
        // it shows a toast when offline, or opens the guide with source icon if the throttle
        // allows the click.
        redPacketIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prefs.isShowNewerRedPacketIcon()) {
                    updateRedPacketIcon();
                } else if (!NetworkUtils.isNetworkAvailable(HomeActivity.this)) {
                    ToastUtils.showToast(getResources().getString(R.string.setting_update_app_nonetdip));
                } else if (ClickThrottle.isClickAllowed()) {
                    showGuide("icon");
                }
            }
        });
    }

    /**
     * -1 until the first switchTab; onResume and onPause skip fragment calls while it is negative.
     */
    public int mPosition = -1;

    /**
     * Hides the previous page and shows the new one. Example: from 0 to 2, fragment 0 gets onHide,
     * fragment 2 gets onShow, mPosition becomes 2 and the red-packet icon may appear. Selecting
     * page 1 also logs a statistics event.
     */
    private void switchTab(int position) {
        if (mPosition >= 0) {
            fragments.get(mPosition).onHide();
        }
        fragments.get(position).onShow();
        mPosition = position;
        if (mPosition == 1) {
            MxStatisticsAgent.onEvent("Discovery_Browse_PPC_YZY");
        }
        updateRedPacketIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPosition >= 0) {
            fragments.get(mPosition).onShow();
        }
        // Player playback follows the activity: resumed here, paused in onPause, destroyed in
        // onDestroy.
        PlayerManager.getInstance(getApplicationContext()).resume();
        // May show the newer red-packet dialog once the user is logged in with a phone; it runs on
        // every resume so it catches logins that happen elsewhere.
        tryShowGuide();
        updateRedPacketIcon();
        sessionTracker.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPosition >= 0) {
            fragments.get(mPosition).onHide();
        }
        PlayerManager.getInstance(getApplicationContext()).pause();
        sessionTracker.stop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switchTab(position);
    }

    /**
     * Moves the pager to the index from the broadcast, defaulting to 0; the page-change listener
     * then runs switchTab for it.
     */
    private BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_home_change_page".equals(action)) {
                int index = intent.getIntExtra("index", 0);
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initFragments() {
        fragments.add(new HomeFragment());
        fragments.add(new TopicFragment());
        fragments.add(new MineFragment());
    }

    /**
     * If an update check is due, it checks asynchronously and opens the dialog only when an update
     * exists. Otherwise the dialog opens when the intent forces it, or when a force flag is set
     * and more than 3 hours (10,800,000 ms) have passed since it was last shown.
     */
    private void checkUpdate() {
        if (prefs.isUpdateDue()) {
            UpdateManager.checkUpdate(this, false, new UpdateManager.UpdateCallback() {
                @Override
                public void onResult(boolean haveUpdate) {
                    if (haveUpdate) {
                        startUpdate();
                    }
                }
            });
        } else {
            if (getIntent().getBooleanExtra("forceUpdateDialog", false)
                    || ((prefs.isUpdateShowForceDialog() || prefs.isUpdateShowForce2Dialog())
                    && System.currentTimeMillis() - prefs.getUpdateShowForceDialogLastTime() > 3 * 60 * 60 * 1000)) {
                startUpdate();
            }
        }
    }

    /**
     * Clears only the first force flag, so a set second flag keeps the dialog coming back every 3
     * hours; storing the current time restarts that window.
     */
    private void startUpdate() {
        UpdateManager.cancelNotification();
        if (prefs.isUpdateShowForceDialog()) {
            prefs.setUpdateShowForceDialog(false);
        }
        prefs.setUpdateShowForceDialogLastTime(System.currentTimeMillis());
        new UpdateManager(HomeActivity.this, 0, true).showUpdateDialog();
    }

    /**
     * Two presses within 2000 ms exit. Example: presses at t and t+1500 exit; presses at t and
     * t+2500 show the toast again and reset the timer.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * today is the day of the month, 1 to 31, so a stored 0 means the homepage has never been
     * opened; for one channel that marks a new installer. A new day resets the entry count and
     * sets the daily push-switch flag. Count 0 becomes 1; count 1 shows the push permission dialog
     * if notifications are off and becomes 2; from 2 on nothing changes, so the dialog appears at
     * most once a day.
     */
    private void checkDailyEntry() {
        int today = new Date().getDate();
        if (prefs.getOpenHomepageLastDay() == 0
                && "jalmelio_locker_arrange".equals(AppInfoUtils.getChannelName(this))) {
            AppPreferences.getDefaultInstance().setNewInstaller(true);
        }
        if (prefs.getOpenHomepageLastDay() != today) {
            prefs.setOpenHomepageLastDay(today);
            prefs.setUserInCount(0);
            prefs.setOneDayFirstOpenPushSwitch(true);
        }
        int times = prefs.getUserInCount();
        if (times <= 1) {
            if (times == 1) {
                if (!AppStateUtils.isNotificationEnabled(this)) {
                    PushPermissionDialog.create(this, "2ndEnter").show();
                }
            }
            prefs.setUserInCount(times + 1);
        }
    }

    /**
     * Refreshes the account token at most once per day while logged in. The day is saved only on
     * success, so a failed refresh is retried on the next launch.
     */
    private void refreshAccountToken() {
        // 刷新token
        if (UserUtils.isLogin()) {
            // final so the listener below can capture it and save it on success.
            final int today;
            int last = prefs.getUpdateTokenToday();
            today = new Date().getDate();
            if (last != today) {
                MxAccountClient client = new MxAccountClient(this);
                client.updateToken(UserUtils.getToken(), new AccountListener() {
                    @Override
                    public void onSuccess(Object o) {
                        saveToken((String) o);
                    }

                    public void saveToken(String token) {
                        AuthManager.getInstance().saveUserToken(token);
                        prefs.setUpdateTokenToday(today);
                    }

                    @Override
                    public void onFail(String s) {
                    }
                });
            }
        }
    }

    /**
     * Flushes statistics before unregistering receivers; the popup's listener is cleared so it
     * holds no reference to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(getApplicationContext()).clearMemory();
        reportStats();
        PlayerManager.getInstance(getApplicationContext()).destroy();
        reportPushStatus();
        if (authReceiver != null) {
            unregisterReceiver(authReceiver);
        }
        unregisterReceiver(pageChangeReceiver);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        if (guidePopup != null) {
            guidePopup.setListener(null);
            guidePopup = null;
        }
        EventDispatcher.getInstance().clearListeners();
    }

    /**
     * Runs once per day: the day is saved before reporting, so later destroys on the same day send
     * nothing.
     */
    private void reportPushStatus() {
        int last = prefs.getLoginToday();
        int today = new Date().getDate();
        if (last != today) {
            prefs.setLoginToday(today);
            //上报每天用户登录消息
            if (UserUtils.isLogin()) {
                MxStatisticsAgent.onEvent("Account_LoginStatus_PPC_YZY");
            }
            //上报每天的推送消息状态
            MxStatisticsAgent.onEvent("PushMessStatus_Acount_PPC_YZY", "status", pushStatusText());
        }
    }

    /**
     * Maps the stored status 1 to open and 2 to close; any other value, including unset, reports
     * ask.
     */
    private String pushStatusText() {
        String status;
        switch (prefs.getNewsPushOpenStatus()) {
            case 1:
                status = "open";
                break;
            case 2:
                status = "close";
                break;
            default:
                status = "ask";
                break;
        }
        return status;
    }

    private void reportStats() {
        reportLoadingStats();
        reportBrowseStats();
        reportRefreshStats();
        reportCommentStats();
    }

    /**
     * Sends one event only when the four counters sum above zero, then zeroes them so the next
     * report counts anew. Example: hot 3 and the others 0 sends HotSpot "3" with the rest "0",
     * then all four become 0.
     */
    private void reportLoadingStats() {
        int singleThemeCount = prefs.getNewsLoadingCountSingleTheme();
        int myLikeCount = prefs.getNewsLoadingCountMyLike();
        int hotCount = prefs.getNewsLoadingCountHot();
        int focusCount = prefs.getNewsLoadingCountFocus();
        if (hotCount + focusCount + singleThemeCount + myLikeCount > 0) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("Attention", "" + focusCount);
            map.put("HotSpot", "" + hotCount);
            map.put("SingleTheme", "" + singleThemeCount);
            map.put("MyLike", "" + myLikeCount);
            MxStatisticsAgent.onEvent("News_Loading_PPC_YZY", map);
            prefs.setNewsLoadingCountFocus(0);
            prefs.setNewsLoadingCountHot(0);
            prefs.setNewsLoadingCountSingleTheme(0);
            prefs.setNewsLoadingCountMyLike(0);
        }
    }

    /**
     * Same send-then-reset pattern as loading, plus a fixed HomePage value of "0".
     */
    private void reportBrowseStats() {
        int singleThemeCount = prefs.getNewsBrowseCountSingleTheme();
        int myLikeCount = prefs.getNewsBrowseCountMyLike();
        int hotCount = prefs.getNewsBrowseCountHot();
        int focusCount = prefs.getNewsBrowseCountFocus();
        if (hotCount + focusCount + singleThemeCount + myLikeCount > 0) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("HomePage", "0");
            map.put("SingleTheme", "" + singleThemeCount);
            map.put("MyLike", "" + myLikeCount);
            map.put("Attention", "" + focusCount);
            map.put("HotSpot", "" + hotCount);
            MxStatisticsAgent.onEvent("News_Browse_PPC_YZY", map);
            prefs.setNewsBrowseCountFocus(0);
            prefs.setNewsBrowseCountHot(0);
            prefs.setNewsBrowseCountSingleTheme(0);
            prefs.setNewsBrowseCountMyLike(0);
        }
    }

    /**
     * Covers only the focus and hot refresh counters, with the same send-then-reset pattern.
     */
    private void reportRefreshStats() {
        int hotCount = prefs.getNewsRefreshCountHot();
        int focusCount = prefs.getNewsRefreshCountFocus();
        if (hotCount + focusCount > 0) {
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("Attention", "" + focusCount);
            map.put("HotSpot", "" + hotCount);
            MxStatisticsAgent.onEvent("News_Refresh_PPC_YZY", map);
            prefs.setNewsRefreshCountFocus(0);
            prefs.setNewsRefreshCountHot(0);
        }
    }

    /**
     * Sends the count only when positive, then resets it to 0.
     */
    private void reportCommentStats() {
        int wonderfulRecommentCount = prefs.getWonderfulCommShowCount();
        if (wonderfulRecommentCount > 0) {
            MxStatisticsAgent.onEvent("WonderfulComm_Show_PPC_YZY", "num", "" + prefs.getWonderfulCommShowCount());
            prefs.setWonderfulCommShowCount(0);
        }
    }

    /**
     * Removes the exit transition, matching the no-transition start of the guide in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Toggles the tips view inside the tab's custom view; INVISIBLE keeps its layout space. index
     * must be a valid tab position.
     */
    public void setTipsVisibile(int index, boolean visible) {
        if (tabLayout != null && pagerAdapter != null) {
            tabLayout.getTabAt(index).getCustomView().findViewById(R.id.tips).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * Set in onCreate and read by the delayed task 2000 ms later.
     */
    boolean pendingHomeGuide = false;

    /**
     * Shows the popup only when the red-packet feature is enabled and the icon flag is set; the
     * source string is passed on to the controller.
     */
    private void showGuide(String fromSource) {
        if (RedPacketController.isRedPacketEnabled() && prefs.isShowNewerRedPacketIcon()) {
            initGuidePopup();
            guidePopup.setSource(fromSource);
            guidePopup.show(this);
        }
    }

    /**
     * Creates the controller once. Its "more" callback opens the task center on the mine fragment
     * at index 2; its claim callback updates the icon and marks the mine fragment for refresh.
     */
    private void initGuidePopup() {
        if (guidePopup == null) {
            guidePopup = new RedPacketController();
            guidePopup.setListener(new RedPacketController.RedPacketListener() {
                @Override
                public void onRedPacketMore(String from) {
                    if (fragments != null && fragments.size() > 2) {
                        MineFragment mine = (MineFragment) fragments.get(2);
                        mine.openTaskCenter();
                    }
                }

                @Override
                public void onRedPacketClaimed() {
                    updateRedPacketIcon();
                    MineFragment.needsRefresh = true;
                }
            });
        }
    }

    /**
     * Clears the flag before showing, so the newer red-packet dialog appears once per flag.
     */
    private void tryShowGuide() {
        if (RedPacketController.isRedPacketEnabled() && prefs.isShowNewerRedPacket() && UserUtils.isLogin() && UserUtils.hasPhone()) {
            prefs.setShowNewerRedPacket(false);
            initGuidePopup();
            guidePopup.showGuideDialog(this, prefs.getNewerRedPacketMoney());
        }
    }

    /**
     * The icon shows only on the mine page, index 2, while the icon flag is set.
     */
    private boolean isRedPacketVisible() {
        return prefs.isShowNewerRedPacketIcon() && mPosition == 2;
    }

    /**
     * Does nothing when the feature is disabled or before initViews has set the icon.
     */
    private void updateRedPacketIcon() {
        if (RedPacketController.isRedPacketEnabled() && redPacketIcon != null) {
            if (isRedPacketVisible()) {
                redPacketIcon.setVisibility(View.VISIBLE);
            } else {
                redPacketIcon.setVisibility(View.GONE);
            }
        }
    }

}
