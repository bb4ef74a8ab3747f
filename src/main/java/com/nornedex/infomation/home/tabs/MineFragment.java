package com.nornedex.infomation.home.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.moduel.redpacket.RedPacketController;
import com.nornedex.infomation.user.entity.MessageCount;
import com.nornedex.infomation.user.entity.NewUserBannerCardBean;
import com.nornedex.infomation.user.entity.NewUserCommonCardBean;
import com.nornedex.infomation.user.entity.NewUserHeadCardBean;
import com.nornedex.infomation.user.entity.NewUserLineCardBean;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.entity.UserMenuBannerPOJO;
import com.nornedex.infomation.user.entity.UserMenuItemPOJO;
import com.nornedex.infomation.user.entity.UserMenuOperateItemPOJO;
import com.nornedex.infomation.user.entity.UserMenuOperatePOJO;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.MxAuthStateReceiver;
import com.nornedex.infomation.user.service.UserRepository;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.user.ui.NewUserBannerLayout;
import com.nornedex.infomation.user.ui.NewUserCommonLayout;
import com.nornedex.infomation.user.ui.NewUserHeadLayout;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.c_2;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The user's own tab: a card list rebuilt after each menu request. It is refreshed again on login
 * state changes and on the action_refresh_msg broadcast.
 */
public class MineFragment extends TabFragment implements MxAuthStateReceiver.AuthStateListener {

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    MineAdapter adapter;
    UserMenuOperatePOJO menuData;
    List<Object> cards = new ArrayList<>();
    /**
     * Set only by a pull. While it is true, further pulls are ignored, and buildCards clears it.
     */
    boolean loading = false;
    /**
     * Last bound banner view, kept so visibility changes can be forwarded to it.
     */
    NewUserBannerLayout bannerLayout;

    private HomeActivity homeActivity;
    private AuthManager badgeManager;

    private AppPreferences appConfig;

    /**
     * Static so other code can request a refetch. It is consumed by onResume or
     * setUserVisibleHint, and only while the tab is visible.
     */
    public static boolean needsRefresh = false;

    private MxAuthStateReceiver authReceiver;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("action_refresh_msg".equals(intent.getAction())){
                refreshMessages();
            }
        }
    };

    public MineFragment() {
        title = "我的";
        iconRes = R.drawable.main_tab_icon_user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = AppPreferences.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_user_menu_activity, container, false);
        authReceiver = new MxAuthStateReceiver(this);
        IntentFilter filter = new IntentFilter("com.nornedex.mxauth.state.broadcast");
        // Both receivers are unregistered in onDestroy, guarded by authReceiver being non-null.
        getContext().registerReceiver(authReceiver, filter);
        badgeManager                = AuthManager.getInstance();
        homeActivity = (HomeActivity) getActivity();
        // initViews creates the adapter that buildCards notifies, so it must run first. The first
        // build shows the local entries before any menu arrives.
        initViews(root);
        buildCards();
        refresh();
        getContext().registerReceiver(refreshReceiver, new IntentFilter("action_refresh_msg"));
        return root;
    }

    public void refresh() {
        fetchMenu();
    }

    /**
     * Builds the whole list into a local copy and replaces the shown list in one step. The order
     * is: head card, optional banner, optional integral rows plus a divider, then the fixed local
     * entries.
     */
    public void buildCards() {

        List<Object> cards = new ArrayList<>();

        NewUserHeadCardBean headBean = new NewUserHeadCardBean();

        // Coin and packet are copied only when both are present; otherwise the head card keeps its
        // defaults.
        if(menuData != null && menuData.coin != null && menuData.packet != null) {
            headBean.coin = menuData.coin;
            headBean.packet = menuData.packet;
        }

        cards.add(headBean);

        // Banner and integral sections are shown only while red packets are disabled. Null items
        // or items without data are skipped, and no banner card is added if none remain.
        if (!RedPacketController.isRedPacketEnabled() && menuData != null && menuData.operate != null && menuData.operate.status && menuData.operate.list != null && menuData.operate.list.size() > 0) {
            List<UserMenuBannerPOJO> list = new ArrayList<>();
            for (UserMenuOperateItemPOJO item : menuData.operate.list) {
                if (item != null && item.data != null) {
                    list.add(item.data);
                }
            }
            if (list.size() > 0) {
                NewUserBannerCardBean bean = new NewUserBannerCardBean(list);
                cards.add(bean);
            }
        }
        if (!RedPacketController.isRedPacketEnabled() && menuData != null && menuData.integral != null && menuData.integral.size() > 0) {
            for (UserMenuItemPOJO item : menuData.integral) {
                // Only items with status set become rows. The divider after the section is added
                // even if every item was skipped.
                if (item.status) {
                    NewUserCommonCardBean bean = new NewUserCommonCardBean();
                    bean.icon = item.icon;
                    bean.title = item.title;
                    bean.hasArraw = true;
                    bean.url = item.uri;
                    bean.type = item.type;
                    bean.iconType = 1;
                    cards.add(bean);
                }
            }
            cards.add(new NewUserLineCardBean());
        }

        NewUserCommonCardBean bean = new NewUserCommonCardBean();
        bean.localicon = R.drawable.ic_me_message;
        bean.title = "我的消息";
        bean.hasArraw = true;
        bean.url = "jalmelio://news/local/minemsg";
        cards.add(bean);

        bean = new NewUserCommonCardBean();
        bean.localicon = R.drawable.ic_me_conversation;
        bean.title = "我关注的主题站";
        bean.hasArraw = true;
        bean.url = "jalmelio://news/local/minefollowtopics";
        cards.add(bean);

        bean = new NewUserCommonCardBean();
        bean.localicon = R.drawable.ic_me_thumbs_up;
        bean.title = "我赞过的";
        bean.url = "jalmelio://news/local/minelike";
        bean.hasArraw = true;
        cards.add(bean);
        cards.add(new NewUserLineCardBean());

        bean = new NewUserCommonCardBean();
        bean.localicon = R.drawable.ic_me_feedback;
        bean.title = "我要反馈";
        bean.url = "jalmelio://news/local/feedback?from=my";
        bean.hasArraw = true;
        cards.add(bean);

        bean = new NewUserCommonCardBean();
        bean.localicon = R.drawable.ic_me_update;
        bean.title = "版本更新";
        bean.url = "jalmelio://news/local/versionupdate";
        bean.hasArraw = false;
        cards.add(bean);

        bean = new NewUserCommonCardBean();
        bean.localicon = R.drawable.ic_me_setup;
        bean.title = "设置";
        bean.hasArraw = true;
        bean.url = "jalmelio://news/local/setting";
        cards.add(bean);

        this.cards.clear();
        this.cards.addAll(cards);
        adapter.notifyDataSetChanged();
        // Runs only while a pull is pending, since only a pull sets loading; the flag is reset
        // before the call.
        if(loading){
            loading = false;
            refreshLayout.c(1000);
        }
    }

    private void initViews(View root) {
        refreshLayout = root.findViewById(R.id.refresh_view);
        refreshLayout.a(false);
        refreshLayout.a(new c_2() {
            @Override
            public void a_(j layout) {
                // Pulls are counted here, and the total is reported once in onDestroy.
                if(!loading){
                    loading = true;
                    fetchMenu();
                    appConfig.setMyRefreshCount(appConfig.getMyRefreshCount()+1);
                }
            }
        });

        recyclerView = root.findViewById(R.id.mRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MineAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class MineAdapter extends RecyclerView.Adapter {

        public class MineViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set by bindHolder just before bindData reads it.
             */
            int position;

            public MineViewHolder(View itemView) {
                super(itemView);
            }

            public void bindData() {
                Object obj = cards.get(position);
                if(obj instanceof NewUserHeadCardBean){
                    ((NewUserHeadLayout) itemView).bindData(MineFragment.this, (NewUserHeadCardBean)obj, UserUtils.getAuthInfo());
                }else if(obj instanceof NewUserCommonCardBean){
                    ((NewUserCommonLayout) itemView).setData((NewUserCommonCardBean)obj);
                }else if(obj instanceof NewUserBannerCardBean){
                    ((NewUserBannerLayout)itemView).bindData((NewUserBannerCardBean) obj);
                    bannerLayout = (NewUserBannerLayout)itemView;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MineViewHolder itemHolder = (MineViewHolder)holder;
            bindHolder(itemHolder, position);
        }

        public MineViewHolder createHolder(ViewGroup parent, int viewType) {
            MineViewHolder mineHolder = null;
            // View type numbers must match getItemViewType: 1 head, 2 common row, 3 divider, 4
            // banner. Any other type yields a null holder.
            switch(viewType) {
                case 1: //head view
                    mineHolder = new MineViewHolder(NewUserHeadLayout.create(parent));
                    break;
                case 2: //common list
                    mineHolder = new MineViewHolder(NewUserCommonLayout.create(parent));
                    break;
                case 3: // line
                    mineHolder = new MineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_menu_line_layout, parent, false));
                    break;
                case 4:
                    mineHolder = new MineViewHolder(NewUserBannerLayout.create(parent));
                    break;
            }
            return mineHolder;
        }

        public void bindHolder(MineViewHolder holder, int position) {
            holder.position = position;
            holder.bindData();
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Everything that is not a head, common or banner card, including NewUserLineCardBean,
            // is drawn as a divider.
            Object obj = cards.get(position);
            if(obj instanceof NewUserHeadCardBean){
                return 1;
            } else if(obj instanceof NewUserCommonCardBean){
                return 2;
            }else if(obj instanceof NewUserBannerCardBean){
                return 4;
            } else {
                return 3;
            }
        }
    }

    /**
     * Requests the menu for the current user, with an empty uid when no one is logged in. Success
     * and failure both go on to refreshMessages.
     */
    void fetchMenu() {
        UserAuthInfo authInfo = UserUtils.getAuthInfo();
        String uid = "";
        if(authInfo != null && authInfo.user != null && authInfo.user.uid != null){
            uid = authInfo.user.uid;
        }
        UserRepository.getInstance(getContext());
        UserRepository.getMenuOperate(ApiUrls.integralOperateUrl(), uid).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                setMenu((UserMenuOperatePOJO) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // On failure menuData keeps the previous response, so the rebuilt cards show the
                // last known menu.
                System.out.print(throwable.toString());
                refreshMessages();
            }

            public void setMenu(UserMenuOperatePOJO menu) {
                menuData = menu;
                refreshMessages();
            }
        });
    }

    /**
     * Logged-out users get the cards rebuilt at once. Logged-in users first have their unread
     * count fetched, and the cards are rebuilt whether that succeeds or fails. With no uid in the
     * auth info, nothing is rebuilt.
     */
    private void refreshMessages(){

        if (!UserUtils.isLogin()) {
            buildCards();
            return;
        }

        UserAuthInfo authInfo = UserUtils.getAuthInfo();
        if (authInfo == null || authInfo.user == null || authInfo.user.uid  == null) {
            return;
        }

        CommunityApi
                .getMessageCount(authInfo.user.uid)
                .subscribe(new Subscriber(){

                    @Override
                    public void onNext(Object o) {
                        showMessageCount((MessageCount)o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        buildCards();
                    }

                    public void showMessageCount(MessageCount obj){
                        // A zero count leaves the existing tip and unread flag as they were.
                        if (obj.num > 0 && homeActivity != null && badgeManager != null) {
                            homeActivity.setTipsVisibile(2, true);
                            badgeManager.setHasUnreadMsg(true);
                            badgeManager.setCommentCount(obj.num);
                        }
                        buildCards();
                    }
                });
    }

    @Override
    public void onAuthStateChanged(UserAuthInfo info) {
        refresh();
    }

    /**
     * Redraws from the current cards and badge state without any network request.
     */
    void refreshContent() {
        updateTips();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateTips() {

        if (homeActivity == null || badgeManager == null) {
            return;
        }

        // Unread messages always show the tip; otherwise the stored red-point flag decides.
        if (!badgeManager.hasUnreadMsg()) {
            AppPreferences appConfig = AppPreferences.getDefaultInstance();
            if (appConfig.isShowMineRedPoint()) {
                homeActivity.setTipsVisibile(2, true);
            } else {
                homeActivity.setTipsVisibile(2, false);
            }
        } else {
            homeActivity.setTipsVisibile(2, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the tab is not visible, the flag stays set for setUserVisibleHint to consume later.
        if(getUserVisibleHint() && needsRefresh) {
            needsRefresh = false;
            refresh();
        } else {
            refreshContent();
        }
    }

    @Override
    public void onDestroy() {
        if(authReceiver != null) {
            getContext().unregisterReceiver(authReceiver);
            // registered together with authReceiver in onCreateView
            getContext().unregisterReceiver(refreshReceiver);
        }
        // The pull count from initViews is reported once under the key My and then reset to zero.
        int count = appConfig.getMyRefreshCount();
        if(count > 0) {
            LinkedHashMap<String, String> eventMap = new LinkedHashMap<>();
            eventMap.put("My", "" + count);
            MxStatisticsAgent.onEvent("News_Refresh_PPC_YZY", eventMap);
            appConfig.setMyRefreshCount(0);
        }
        super.onDestroy();
    }

    /**
     * Opens the first card of type task. Only integral rows carry a type, so this does nothing
     * before the menu loads or while red packets are enabled.
     */
    public void openTaskCenter() {
        for(int i = 0; i < cards.size(); i++) {
            Object data = cards.get(i);
            if(data instanceof NewUserCommonCardBean && "task".equals(((NewUserCommonCardBean)data).type)) {
                UriRouter.openUriWithTitle(getContext(), ((NewUserCommonCardBean)data).url, ((NewUserCommonCardBean)data).title);
                MxStatisticsAgent.onEvent("Excitation_TaskCenter_Into_ZJ", "from", "redpacket");
                break;
            }
        }
    }

    /**
     * Looks up the same income card and sends the same event as openIncomeDetails.
     */
    public void openPinMoney() {
        for(int i = 0; i < cards.size(); i++) {
            Object data = cards.get(i);
            if(data instanceof NewUserCommonCardBean && "income".equals(((NewUserCommonCardBean)data).type)) {
                UriRouter.openUriWithTitle(getContext(), ((NewUserCommonCardBean)data).url, ((NewUserCommonCardBean)data).title);
                MxStatisticsAgent.onEvent("Excitation_IncomeDetails_Into_ZJ", "from", "pinmoney");
                break;
            }
        }
    }

    public void openIncomeDetails() {
        for(int i = 0; i < cards.size(); i++) {
            Object data = cards.get(i);
            if(data instanceof NewUserCommonCardBean && "income".equals(((NewUserCommonCardBean)data).type)) {
                UriRouter.openUriWithTitle(getContext(), ((NewUserCommonCardBean)data).url, ((NewUserCommonCardBean)data).title);
                MxStatisticsAgent.onEvent("Excitation_IncomeDetails_Into_ZJ", "from", "pinmoney");
                break;
            }
        }
    }

    /**
     * Lets the browse event fire only the first time this instance becomes visible.
     */
    boolean statsSent = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!statsSent&&isVisibleToUser) {
            statsSent = true;
            MxStatisticsAgent.onEvent("My_Browse_PPC_YZY");
        }
        // Null until a banner card has been bound.
        if(bannerLayout!=null) {
            bannerLayout.setUserVisibleHint(isVisibleToUser);
        }
        if(isVisibleToUser&&needsRefresh) {
            needsRefresh = false;
            refresh();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Showing the tab clears the red-point flag once; updateTips then hides the tip unless
        // messages are unread.
        if(AppPreferences.getDefaultInstance().isShowMineRedPoint()) {
            AppPreferences.getDefaultInstance().setShowMineRedPoint(false);
            updateTips();
        }
    }
}
