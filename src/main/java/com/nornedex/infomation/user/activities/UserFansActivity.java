/*
 * Lists the users who follow a given uid in a paged RecyclerView, using a FansLoader that reports
 * back through this activity's LoadCallback methods. onCreate sets up the loader and starts a
 * first-page refresh, and scrolling to the bottom asks for the next page while the loader has
 * more. Each callback either shows an empty or error state in loadingLayout when the adapter holds
 * nothing, or adjusts its load-more state. A listener registered with EventDispatcher for the
 * screen's lifetime updates follow flags on listed fans when other screens report a change.
 */
package com.nornedex.infomation.user.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.AnimationBaseActivity;
import com.nornedex.infomation.activity.loader.FansLoader;
import com.nornedex.infomation.activity.loader.LoadCallback;
import com.nornedex.infomation.activity.views.LoadingLayout;
import com.nornedex.infomation.activity.views.exdesign.StatusBarCoordinatorLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.user.adapter.UserFansAdapter;
import com.nornedex.infomation.user.entity.FansPOJO;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.EventDispatcher;
import com.nornedex.infomation.utils.LoadMoreScrollListener;
import com.nornedex.infomation.utils.NetworkUtils;

import java.util.List;

public class UserFansActivity extends AnimationBaseActivity implements LoadCallback<FansPOJO> {

    private SwipeBackLayout swipeBackLayout;
    LoadingLayout loadingLayout;
    private Toolbar toolbar;
    private ImageView backView;
    TextView titleView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private UserFansAdapter adapter;
    StatusBarCoordinatorLayout statusBarLayout;

    /**
     * True when the listed uid is the signed-in user; it picks the first-person title.
     */
    boolean isSelf;
    private String uid;
    private int gender;

    private FansLoader loader = new FansLoader();
    /**
     * Together with refreshing, it decides in onSuccess whether a page replaces the list or is
     * appended to it.
     */
    boolean loadMore = false;
    boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, true);

        // Reads the cached login without a null check, so this screen expects a signed-in user.
        UserPOJO user = UserUtils.getAuthInfo().getUser();

        uid = getIntent().getStringExtra("uid");
        gender = getIntent().getIntExtra("gender", 0);
        // The loader gets the viewed uid through setKeyword, the signed-in uid through
        // setSortOrder and the fans endpoint URL through setUserId.
        loader.setKeyword(uid);
        loader.setSortOrder(user.uid);
        loader.setUserId(ApiUrls.getBaseUrl() + "v2/user/my/fans");
        loader.setCallback(this);
        // The intent must carry "uid", since equals is called on it.
        isSelf = uid.equals(UserUtils.getAuthInfo().getUser().uid);
        setContentView(R.layout.activity_fans_topics_page);
        statusBarLayout = (StatusBarCoordinatorLayout) findViewById(R.id.mStatusBarCoordinatorLayout);
        loadingLayout = (LoadingLayout) findViewById(R.id.mLoadingLayout);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        // dataChangeListener is a field initializer and already exists here; its tag is derived
        // from this list's hash code.
        dataChangeListener.tag = recyclerView.hashCode() + "";
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        swipeBackLayout.setDrawStatus(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backView = (ImageView) toolbar.findViewById(R.id.tv_back);
        titleView =(TextView) findViewById(R.id.tv_title);
        if(isSelf){
            titleView.setText("关注我的人");
        }else{
            // Gender 2 selects the feminine title, and every other value, including the default 0,
            // selects the masculine one.
            if(gender==2){
                titleView.setText("关注她的人");
            }else{
                titleView.setText("关注他的人");
            }
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserFansAdapter(this, true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(new LoadMoreScrollListener.ScrollCallback() {
            @Override
            public void onScrollToTop() {

            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrollToBottom() {
                // Asks for another page only while the loader reports more; the loader's page was
                // advanced by the last non-empty onSuccess.
                if (loader.hasMore()) {
                    loader.load();
                }
            }

            @Override
            public void onScrolled(int visibleItemCount, RecyclerView mRecyclerView, int pastVisibleItems, int dy) {

            }

            @Override
            public void onScrollDirectionChanged(boolean isUp, boolean isDown) {

            }
        }));

        // The first load runs as a refresh, so its page replaces whatever the adapter holds.
        refresh(true);
            // Tapping the retry state restarts from page 1 as a refresh.
            loadingLayout.setOnRefreshListem(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh(true);
                }
            });

       // Paired with removeListener in onDestroy, so the dispatcher keeps no reference to a
       // finished screen.
       EventDispatcher.getInstance().addListener(dataChangeListener);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Any back event closes the screen, including auto-repeats, unlike ProfileActivity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
            consumed = true;
            finish();
        }

        if(!consumed){
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }


    /**
     * The parameter sets the refreshing flag, not the loadMore field, and resets the loader to
     * page 1 before loading.
     */
    public void refresh(boolean loadMore){
        if(loader!=null) {
            refreshing = loadMore;
            loader.setPage(1);
            loader.load();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // With an empty list the failure takes over the whole screen: a network message if
        // offline, otherwise the no-fans state. A failed later page leaves the loaded items in
        // place.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.reset();
            if (!NetworkUtils.isConnected(getApplicationContext())) {
                loadingLayout.setRefresh(getString(R.string.network_err));
            } else {
                loadingLayout.setRefresh(getString(R.string.no_fans), R.drawable.no_fans);
            }
        } else {
            loadingLayout.setLoadMoreEnabled(!loadMore);
        }
        // Both mode flags are cleared after every result so that the next scroll load appends.
        loadMore = false;
        refreshing = false;
    }

    @Override
    public void onSuccess(FansPOJO response) {
        // An empty page changes neither the adapter nor the loader's page; a non-empty page
        // advances it, so the next bottom scroll fetches the following page.
        if(response.list.size() > 0) {
            // For example, refresh(true) sets refreshing, so page 1 goes through setFans and
            // replaces the list; a later scroll load has both flags false and goes through
            // addFans.
            if (loadMore || refreshing) {
                adapter.setFans(response.list);
            } else {
            adapter.addFans(response.list);
        }
            loader.nextPage();
        }
        // Same empty and error handling as onError, so an empty first page shows the no-fans state
        // when online.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.reset();
            if (!NetworkUtils.isConnected(getApplicationContext())) {
                loadingLayout.setRefresh(getString(R.string.network_err));
            } else {
                loadingLayout.setRefresh(getString(R.string.no_fans), R.drawable.no_fans);
            }
        } else {
            loadingLayout.setLoadMoreEnabled(!loadMore);
        }
        loadMore = false;
        refreshing = false;
    }

    @Override
    public void onLoadStart() {
        // A full-screen loading message is shown only while nothing is listed yet; otherwise only
        // the load-more state changes.
        if(adapter.getItemCount() <= 0){
            loadingLayout.reset();
            loadingLayout.setLoading("努力加载中...");
        } else {
            loadingLayout.setLoadMoreEnabled(!loadMore);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return, for example after follow flags were changed by the event
        // listener.
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().removeListener(dataChangeListener);
    }

    /**
     * Handles event code 1 only. For each payload type it finds listed fans whose uid matches the
     * changed user and copies that user's isFollow flag. A MainListCardBean carries the flag on
     * the card itself, while a MinePOJO and a MessageCardBean carry it on their nested user.
     */
    EventDispatcher.EventListener dataChangeListener = new EventDispatcher.EventListener() {
        @Override
        public void onEvent(int eventCode, Object... tag) {
            switch (eventCode) {
                case 1:
                    if (tag != null && tag.length > 0 && tag[0] instanceof MainListCardBean) {
                        MainListCardBean changedBean = (MainListCardBean) tag[0];
                        if (adapter != null && adapter.getItemCount() > 0) {
                            List<UserPOJO> cardBeanList = adapter.fans;
                            for (int i = 0; i < cardBeanList.size(); i++) {
                                UserPOJO bean = cardBeanList.get(i);
                                if (changedBean.user != null && changedBean.user.uid != null) {
                                    if (changedBean.user.uid.equals(bean.uid)) {
                                        bean.isFollow = changedBean.isFollow;
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (tag != null && tag.length > 0 && tag[0] instanceof MinePOJO) {
                        MinePOJO changedBean = (MinePOJO) tag[0];
                        if (adapter != null && adapter.getItemCount() > 0) {
                            List<UserPOJO> cardBeanList = adapter.fans;
                            for (int i = 0; i < cardBeanList.size(); i++) {
                                UserPOJO bean = cardBeanList.get(i);
                                if (changedBean.user != null && changedBean.user.user != null && changedBean.user.user.uid != null) {
                                    if (changedBean.user.user.uid.equals(bean.uid)) {
                                        bean.isFollow = changedBean.user.user.isFollow;
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (tag != null && tag.length > 0 && tag[0] instanceof MessageCardBean) {
                        MessageCardBean changedBean = (MessageCardBean) tag[0];
                        if (adapter != null && adapter.getItemCount() > 0) {
                            List<UserPOJO> cardBeanList = adapter.fans;
                            for (int i = 0; i < cardBeanList.size(); i++) {
                                UserPOJO bean = cardBeanList.get(i);
                                // The id of a MessageCardBean user is matched against the fan's
                                // uid.
                                if (changedBean.user != null && changedBean.user.id != null && changedBean.user.id != null) {
                                    if (changedBean.user.id.equals(bean.uid)) {
                                        bean.isFollow = changedBean.user.isFollow;
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;

            }
        }
    };
}
