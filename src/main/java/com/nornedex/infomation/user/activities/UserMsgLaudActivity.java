/*
 * Lists the likes on the current user's content in a paged RecyclerView. Page 1 is fetched on
 * create and on each onParentEvent. Further pages are requested when the LaudAdapter calls
 * onLoadNextPage. laudList mirrors the adapter's rows, which lets avatar and content clicks map an
 * adapter position back to the like that was tapped. Avatar taps open the liker's home screen, and
 * content taps open the liked comment's detail.
 */
package com.nornedex.infomation.user.activities;

import android.content.Intent;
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
import com.nornedex.infomation.user.adapter.LaudAdapter;
import com.nornedex.infomation.user.entity.MessageLaudPOJO;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.srv.CommentApi;
import com.nornedex.infomation.user.srv.UserManager;
import com.nornedex.infomation.user.ui.NetErrAndLoadView;
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.utils.DensityUtils2;

import rx.Subscriber;

import java.util.ArrayList;

public class UserMsgLaudActivity extends BaseActivity implements LaudAdapter.LaudItemListener{

    private RecyclerView recyclerView;
    private LaudAdapter adapter;
    private LinearLayoutManager layoutManager;
    private UserAuthInfo userAuth;
    private TitleBar titleBar;
    /**
     * Must hold the same items in the same order as the adapter, because click positions index
     * into it.
     */
    private ArrayList<MessageLaudPOJO.LaudPOJO> laudList = new ArrayList<MessageLaudPOJO.LaudPOJO>();
    private int nextPage = 1;
    /**
     * Starts at 1, so the page guard passes for page 1 even before a response has arrived.
     */
    private int totalPages = 1;
    private LinearLayout noDataView;
    protected SwipeBackLayout swipeBackLayout;
    boolean drawStatus = true;
    private View loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawStatus = StatusBarHelper.shouldDrawStatus(this);
        setContentView(R.layout.user_laud_activity);
        userAuth = UserManager.getAuthInfo(this);

        initViews();
        initAdapter();
        loadFirstPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the new intent; the list is not reloaded.
        setIntent(intent);
    }

    private void initViews (){
        swipeBackLayout=  (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(1);
        swipeBackLayout.setDrawStatus(drawStatus);
        noDataView = (LinearLayout) findViewById(R.id.follow_no_data);
        loadingView = findViewById(R.id.neterr_loading);
        setNetErrView((NetErrAndLoadView) loadingView);
        recyclerView = (RecyclerView) findViewById(R.id.user_msg_container);
        setupRecyclerView(recyclerView, this);
        titleBar = (TitleBar) findViewById(R.id.user_laud_title_bar);
        titleBar.setOnBtnClickListener(new TitleBar.OnBtnClickListener() {
            @Override
            public void onLeftClick() {
                swipeBackLayout.scrollToFinish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initAdapter (){
        adapter = new LaudAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        // Sends clicks and next-page requests from the adapter back to this activity.
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadFirstPage (){
        CommentApi.getLaudMessages(userAuth.user.uid, 1).subscribe(new Subscriber<MessageLaudPOJO>() {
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
            public void onNext(MessageLaudPOJO pojo) {
                // A null response, a null list or an empty list all show the no-data view.
                if (pojo == null || pojo.list == null || pojo.list.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    // Returns only when there is no list; an empty list still goes through
                    // applyPage, which clears the rows.
                    if (pojo == null || pojo.list == null) {
                        return;
                    }
                } else {
                    noDataView.setVisibility(View.GONE);
                }
                applyPage(pojo);
            }
        });
    }

    private void applyPage (MessageLaudPOJO page){
        // For meta page 1 of 3 this gives nextPage 2; loadNextPage then stops once nextPage
        // reaches 4.
        this.nextPage = page.meta.page + 1;
        this.totalPages = page.meta.pages;
        // Clears and refills the list so it matches the rows that setData puts in the adapter.
        laudList.clear();
        laudList.addAll(page.list);
        adapter.setData(page.list);
    }

    private void loadNextPage (){
        // With nextPage 4 and totalPages 3, no request is made.
        if (nextPage > totalPages) { return; }
        // No in-flight flag is kept here, so each adapter callback that passes the page check
        // sends its own request.
        CommentApi.getLaudMessages(userAuth.user.uid, nextPage).subscribe(new Subscriber<MessageLaudPOJO>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onNext(MessageLaudPOJO pojo) {
                nextPage = pojo.meta.page + 1;
                totalPages = pojo.meta.pages;
                // Appends to laudList and to the adapter in the same order so that positions stay
                // aligned.
                laudList.addAll(pojo.list);
                adapter.appendData(pojo.list);
            }
        });
    }

    @Override
    public void onLoadNextPage() {
        loadNextPage();
    }

    @Override
    public void onAvatarClick(View view, int postion) {
        Intent intent = new Intent(this, UserHomeActivity.class);
        // Opens the liker's home screen, passing that user's uid under the "uid" extra.
        intent.putExtra("uid", laudList.get(postion).user.uid);
        startActivity(intent);
    }

    @Override
    public void onContentClick(View view, int postion) {
        MessageLaudPOJO.LaudPOJO laud = laudList.get(postion);
        // Passes both the comment id and the id of the content it belongs to.
        UserManager.openCommentDetail(this, laud.commentId, laud.content.id);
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
        loadFirstPage();
    }

}
