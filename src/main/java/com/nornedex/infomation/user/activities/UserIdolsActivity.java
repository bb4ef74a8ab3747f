/*
 * Lists the users that a given user follows, taking that user's uid and gender from the launching
 * intent. A FansLoader pages through the list and reports back through the LoadCallback methods.
 * onLoadStart, onSuccess and onError each choose between the LoadingLayout status view and the
 * list by whether the adapter already holds rows. The isRefresh flag set by refresh decides
 * whether a page replaces or extends the list. For the signed-in user's own list, the activity
 * also listens to TopicSubscribeManager and drops unfollowed users on resume, keeping
 * UserHomeActivity.mUserNum.idolsCount in step.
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
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.activity.AnimationBaseActivity;
import com.nornedex.infomation.activity.loader.FansLoader;
import com.nornedex.infomation.activity.loader.LoadCallback;
import com.nornedex.infomation.activity.views.LoadingLayout;
import com.nornedex.infomation.activity.views.exdesign.StatusBarCoordinatorLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.user.adapter.UserFansAdapter;
import com.nornedex.infomation.user.entity.FansPOJO;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.LoadMoreScrollListener;
import com.nornedex.infomation.utils.NetworkUtils;

public class UserIdolsActivity extends AnimationBaseActivity implements LoadCallback<FansPOJO>,TopicSubscribeManager.TopicUserListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private UserFansAdapter adapter;

    private FansLoader loader = new FansLoader();

    LoadingLayout loadingLayout;
    boolean isLoadMore = false;
    boolean isRefresh = false;
    TextView titleView;
    StatusBarCoordinatorLayout coordinatorLayout;
    boolean isSelf;
    private SwipeBackLayout swipeBackLayout;
    private Toolbar toolbar;
    private ImageView backButton;

    private String uid;


    private int gender;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this,true);
        uid = getIntent().getStringExtra("uid");
        gender = getIntent().getIntExtra("gender",0);
        // The uid becomes the loader's keyword, the idols endpoint URL is passed through
        // setUserId, and results come back to this activity.
        loader.setKeyword(uid);
        loader.setUserId(ApiUrls.getBaseUrl() + "v2/user/my/idols");
        loader.setCallback(this);
        setContentView(R.layout.activity_fans_topics_page);

        coordinatorLayout = (StatusBarCoordinatorLayout) findViewById(R.id.mStatusBarCoordinatorLayout);
        loadingLayout = (LoadingLayout) findViewById(R.id.mLoadingLayout);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        swipeBackLayout.setDrawStatus(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        backButton = (ImageView) toolbar.findViewById(R.id.tv_back);
        titleView = (TextView)findViewById(R.id.tv_title);
        // The "uid" extra is dereferenced here, so callers must supply it; matching the signed-in
        // user's uid marks this as the user's own list.
        isSelf = uid.equals(UserUtils.getAuthInfo().getUser().uid);


        // Only the own list subscribes to follow changes. Other lists pick a title by gender: 2
        // gives the female pronoun, and any other value, including the default 0, gives the male
        // one.
        if (isSelf) {
            TopicSubscribeManager.getInstance().addUserListener(this);
            titleView.setText("我关注的人");
        }else {
            if(gender == 2){
                titleView.setText("她关注的人");
            }else {
                titleView.setText("他关注的人");
            }

        }
        backButton.setOnClickListener(new View.OnClickListener() {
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
        adapter = new UserFansAdapter(this, false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(new LoadMoreScrollListener.ScrollCallback() {
            @Override
            public void onScrollToTop() {
            }

            @Override
            public void onScrollToBottom() {
                // Reaching the bottom fetches the loader's current page only while it reports
                // more; onSuccess advanced the page after the previous batch.
                if (loader.hasMore()) {
                    loader.load();
                }
            }

            @Override
            public void onScrollDirectionChanged(boolean isLoading, boolean isTop) {

            }

            @Override
            public void onScrolled(int dx, RecyclerView recyclerView, int dy, int scrollY) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        }));

        // The first load goes through refresh, so its results replace whatever the adapter holds.
        refresh(true);

        loadingLayout.setOnRefreshListem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal runs for every list, not only the own list that added the listener.
        TopicSubscribeManager.getInstance().removeUserListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Restarts paging at page 1. isRefresh stays set until onSuccess or onError clears it, so that
     * response replaces the list instead of appending to it.
     */
    public void refresh(boolean isRefresh) {
        if (loader != null) {
            this.isRefresh = isRefresh;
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
        // With no rows yet, the failure shows a network error when offline, or otherwise the empty
        // "no followed users" state; existing rows stay visible.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.showStatusView();
            if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                loadingLayout.setRefresh(getString(R.string.network_err));
            } else {
                loadingLayout.setRefresh(getString(R.string.no_follow_user), R.drawable.no_fans);
            }
        } else {
            loadingLayout.showContent(!isLoadMore);
        }
        isLoadMore = false;
        isRefresh = false;
    }

    @Override
    public void onSuccess(FansPOJO fansPOJO) {


        // An empty page neither changes the adapter nor advances the loader. Example:
        // refresh(true) returns 20 users, so setFans replaces the list and the loader moves to
        // page 2; a later scroll load has isRefresh false, so addFans appends the next batch.
        if (fansPOJO.list.size() > 0) {
            if (isLoadMore || isRefresh) {
                adapter.setFans(fansPOJO.list);
            } else {
                adapter.addFans(fansPOJO.list);
            }
            loader.nextPage();
        }

        if (adapter.getItemCount() <= 0) {
            loadingLayout.showStatusView();
            if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
                loadingLayout.setRefresh(getString(R.string.network_err));
            } else {
                loadingLayout.setRefresh(getString(R.string.no_follow_user), R.drawable.no_fans);
            }
        } else {
            loadingLayout.showContent(!isLoadMore);
        }

        // For the own list, the total from the response meta overwrites the shared idols count,
        // but only once UserHomeActivity has created it.
        if (isSelf) {
            if (UserHomeActivity.mUserNum != null) {
                UserHomeActivity.mUserNum.idolsCount = fansPOJO.meta.getTotal();
            }
        }

        isLoadMore = false;
        isRefresh = false;
    }

    @Override
    public void onLoadStart() {
        // The loading message appears only when there is nothing to show; otherwise the current
        // rows stay on screen during the load.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.showStatusView();
            loadingLayout.setLoading("努力加载中...");
        } else {
            loadingLayout.showContent(!isLoadMore);
        }
    }

    UserPOJO pendingUser;

    @Override
    protected void onResume() {
        super.onResume();
        if(adapter != null){

            // Handles the last follow change recorded while away. The count drops only for a user
            // who is now unfollowed and was actually found and removed. Emptying the list triggers
            // a fresh reload from page 1. pendingUser is cleared either way, so each change is
            // applied once.
            if (pendingUser != null && isSelf) {
                if(!pendingUser.isFollow && adapter.removeFan(pendingUser)){
                    if (UserHomeActivity.mUserNum != null) {
                        UserHomeActivity.mUserNum.idolsCount --;
                    }
                    if(adapter.getItemCount() == 0){
                        refresh(true);
                    }
                }
                pendingUser = null;
            }

            adapter.notifyDataSetChanged();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void topicsChage(String id, UserPOJO userPOJO) {
        // Overwrites any earlier value, so only the most recent change before the next onResume is
        // handled.
        pendingUser = userPOJO;
    }
}
