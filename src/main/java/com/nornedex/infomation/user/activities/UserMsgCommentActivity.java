/*
 * Lists comment messages for the current user in a paged RecyclerView. The first page is fetched
 * on create and again whenever onParentEvent fires. Further pages load as the user scrolls near
 * the end of the list. nextPage and totalPages come from each response's meta, and loadingMore
 * keeps scroll events from starting a second request while one is running. Completion and error of
 * the first load are reported to the base class through onEvent, and an empty result shows the
 * no-data view.
 */
package com.nornedex.infomation.user.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.StatusBarHelper;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.common.BaseActivity;
import com.nornedex.infomation.user.adapter.CommentAdapter;
import com.nornedex.infomation.user.entity.MsgCommentPOJO;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.srv.CommentApi;
import com.nornedex.infomation.user.srv.UserManager;
import com.nornedex.infomation.user.ui.NetErrAndLoadView;
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.utils.DensityUtils2;

import rx.Subscriber;

public class UserMsgCommentActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private LinearLayoutManager layoutManager;
    private UserAuthInfo userAuth;

    private TitleBar titleBar;
    /**
     * Holds the number of the next page to request, taken from the last response's page plus one.
     */
    private int nextPage = 1;
    /**
     * Starts at 0, so loadNextPage does nothing until the first page has reported how many pages
     * exist.
     */
    private int totalPages = 0;
    /**
     * True while a next-page request is running; the scroll listener skips loading while it is
     * set.
     */
    private boolean loadingMore;
    private LinearLayout noDataView;
    protected SwipeBackLayout swipeBackLayout;
    boolean drawStatus = true;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawStatus = StatusBarHelper.shouldDrawStatus(this);
        setContentView(R.layout.user_msg_comment_activity);
        userAuth = UserManager.getAuthInfo(this);

        initViews();
        initList();
        loadFirstPage();
    }

    private void loadFirstPage(){
        CommentApi.getCommentMessages(userAuth.user.uid, 1).subscribe(new Subscriber<MsgCommentPOJO>() {
            @Override
            public void onCompleted() {
                // Reports type 1 to the base class once the first page has finished loading.
                onEvent(1);
            }

            @Override
            public void onError(Throwable t) {
                // Reports type 2 with the error, then moves the error view 76dp down from the top
                // (converted to pixels).
                onEvent(2, t);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadingView.getLayoutParams();
                layoutParams.topMargin = DensityUtils2.dp2px(76.0F);
            }

            @Override
            public void onNext(MsgCommentPOJO pojo) {
                // A null response, a null list or an empty list all show the no-data view.
                if (pojo == null || pojo.list == null || pojo.list.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    if (pojo == null) {
                        // Only a null response stops here; an empty list still updates the paging
                        // state and the adapter.
                        return;
                    }
                } else {
                    noDataView.setVisibility(View.GONE);
                }

                // For meta page 1 of 3 this gives nextPage 2, and loading stops once nextPage
                // reaches 4.
                nextPage = pojo.meta.page + 1;
                totalPages = pojo.meta.pages;
                adapter.setData(pojo.list);
            }
        });
    }

    private void loadNextPage (){
        // With nextPage 4 and totalPages 3, no request is made.
        if (nextPage > totalPages) {
            return;
        }
        // Set before subscribing so that scroll events arriving meanwhile do not start a duplicate
        // request.
        loadingMore = true;
        CommentApi.getCommentMessages(userAuth.user.uid, nextPage).subscribe(new Subscriber<MsgCommentPOJO>() {
            @Override
            public void onCompleted() {
                // Cleared on both completion and error, so a failed page can be requested again on
                // the next scroll.
                loadingMore = false;
            }

            @Override
            public void onError(Throwable t) {
                loadingMore = false;
            }

            @Override
            public void onNext(MsgCommentPOJO pojo) {
                nextPage = pojo.meta.page + 1;
                totalPages = pojo.meta.pages;
                // Appends to the rows already shown, unlike the first load, which replaces them
                // with setData.
                adapter.appendData(pojo.list);
            }
        });
    }

    private void initViews() {
        swipeBackLayout=  (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(1);
        swipeBackLayout.setDrawStatus(drawStatus);

        noDataView = (LinearLayout) findViewById(R.id.follow_no_data);
        loadingView = findViewById(R.id.neterr_loading);
        // The loading and error view is handed to the base class, which the onEvent calls then act
        // on.
        setNetErrView((NetErrAndLoadView) loadingView);
        recyclerView = (RecyclerView) findViewById(R.id.user_msg_container);
        titleBar = (TitleBar) findViewById(R.id.user_msg_comment_title_bar);
        setupRecyclerView(recyclerView, this);
    }

    private void initList() {
        adapter = new CommentAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        titleBar.setOnBtnClickListener(new TitleBar.OnBtnClickListener() {
            @Override
            public void onLeftClick() {
                swipeBackLayout.scrollToFinish();
            }

            @Override
            public void onRightClick() {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Ignores upward scrolls and any scroll during a running page load.
                if (loadingMore || dy < 0) { return; }
                // load the next page when the list is scrolled near its end
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // With 20 items, the load starts once position 18 or 19 becomes visible.
                if (lastPosition >= layoutManager.getItemCount() - 2) {
                    loadNextPage();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and the list closes through the swipe layout's finish
                // animation.
                swipeBackLayout.scrollToFinish();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onParentEvent(int type) {
            // Reloads from page 1 whatever the event type, replacing the adapter's rows and the
            // paging state.
            loadFirstPage();
    }
}
