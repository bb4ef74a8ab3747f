/*
 * Shows the message list for the user in the stored auth info, paging it from CommunityApi into a
 * MessageAdapter. onCreate clears the unread flag and comment count, builds the views and adapter,
 * then loads page 1. Scrolling near the end requests the next page while nextPage is within
 * totalPages, and loadingMore stops a second page request from starting while one is in flight. A
 * listener registered with EventDispatcher in initViews and removed in onDestroy copies follow
 * flags from incoming beans onto the cached message authors. onParentEvent reloads page 1.
 */
package com.nornedex.infomation.user.activities;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.exdesign.StatusBarCoordinatorLayout;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.common.BaseActivity;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.user.adapter.MessageAdapter;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.entity.MessageListBean;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.user.ui.NetErrAndLoadView;
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.utils.DisplayUtils;
import com.nornedex.infomation.utils.EventDispatcher;

import rx.Subscriber;

import java.util.List;

/**
 * 评论、通知，消息界面
 *
 *
 */
public class UserMsgActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private MessageAdapter adapter;
    private UserAuthInfo authInfo;
    /**
     * True while a next-page request is in flight; the scroll listener skips loading while it is
     * set, and both onCompleted and onError clear it.
     */
    private boolean loadingMore;
    /**
     * Paging cursor: nextPage is the page after the last one received and totalPages is the count
     * reported by the server. Because totalPages starts at 0, loadMoreMessages requests nothing
     * until a first page has arrived (1 <= 0 fails).
     */
    private int nextPage = 1;
    private int totalPages = 0;
    private LinearLayout noDataLayout;
    private View netErrView;
    private TitleBar titleBar;
    protected SwipeBackLayout swipeBackLayout;
    StatusBarCoordinatorLayout statusBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarDarkMode(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_msg_comment_activity);

        // authInfo is read once here, and every request in this class uses its user uid.
        authInfo = UserUtils.getAuthInfo();
        clearUnread();

        // Order matters: initAdapter uses recyclerView and titleBar found by initViews, and the
        // adapter must exist before onNext calls setMessages.
        initViews();
        initAdapter();
        loadMessages();
    }

    /**
     * Always requests page 1 and replaces the adapter contents, so it serves both the first load
     * and the reload from onParentEvent.
     */
    private void loadMessages() {
        CommunityApi.getMessages(authInfo.user.uid, 1).subscribe(new Subscriber<MessageListBean>() {

            @Override
            public void onCompleted() {
                onEvent(1);
            }

            @Override
            public void onError(Throwable e) {
                // The base class onEvent gets state 2 and the throwable here, and state 1 on
                // completion.
                onEvent(2, e);
                // The error view is moved 76dp, converted to pixels, below the top by editing its
                // existing LinearLayout params in place.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) netErrView.getLayoutParams();
                layoutParams.topMargin = DisplayUtils.dpToPx(76.0F);
            }

            @Override
            public void onNext(MessageListBean result) {

                // A null result shows the empty view and returns before meta is read. An empty
                // list also shows it, but still updates paging and hands the empty list to the
                // adapter.
                if (result == null || result.list.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    if (result == null) return;
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                // Example: meta.page 1 and meta.pages 3 give nextPage 2 and totalPages 3, so two
                // more page loads are allowed.
                nextPage = result.meta.page + 1;
                totalPages = result.meta.pages;
                adapter.setMessages(result.list);
            }
        });
    }

    /**
     * Fetches nextPage and appends it. Once nextPage passes totalPages nothing is requested, so
     * the last page ends further loads.
     */
    private void loadMoreMessages() {
        if (nextPage <= totalPages) {
            loadingMore = true;

            CommunityApi.getMessages(authInfo.user.uid, nextPage).subscribe(new Subscriber<MessageListBean>() {

                @Override
                public void onCompleted() {
                    loadingMore = false;
                }

                @Override
                public void onError(Throwable e) {
                    loadingMore = false;
                }

                @Override
                public void onNext(MessageListBean result) {
                    // Paging advances from the page number the server returns, not by incrementing
                    // nextPage locally.
                    nextPage = result.meta.page + 1;
                    totalPages = result.meta.pages;
                    adapter.addMessages(result.list);
                }
            });
        }
    }

    private void initViews() {
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        statusBarLayout = (StatusBarCoordinatorLayout) findViewById(R.id.mStatusBarCoordinatorLayout);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);

        noDataLayout = (LinearLayout) findViewById(R.id.follow_no_data);
        netErrView = findViewById(R.id.neterr_loading);
        bindErrorView((NetErrAndLoadView) netErrView);

        recyclerView = (RecyclerView) findViewById(R.id.user_msg_container);
        // messageListener is a field initializer, so it already exists when initViews runs.
        messageListener.tag = "";
        titleBar = (TitleBar) findViewById(R.id.user_msg_comment_title_bar);

        bindContentView(recyclerView, this);

        // Reserves the divider's intrinsic height below every item, then draws the divider in that
        // gap, inset 60dp from the left and reaching the parent's right edge.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            Drawable divider = getResources().getDrawable(R.drawable.item_divider);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

                int left = DisplayUtils.dpToPx(60.0F);
                int right = parent.getWidth();
                int childCount = parent.getChildCount();

                // The loop stops one short of childCount, so no divider is drawn under the last
                // attached child, although space is still reserved for it.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The divider sits just below the child's bottom plus its bottom margin.
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        });

        // Registered here and removed in onDestroy.
        EventDispatcher.getInstance().addListener(messageListener);
    }


    /**
     * Acts only on event 1, whose first argument may be one of three bean types. For each type,
     * every cached message whose user id equals the bean's user id takes the bean's follow flag,
     * and the list is then redrawn.
     */
    EventDispatcher.EventListener messageListener = new EventDispatcher.EventListener() {

        @Override
        public void onEvent(int event, Object... datas) {

            switch (event) {
                case 1:
                    if (datas != null && datas.length > 0 && datas[0] instanceof MainListCardBean) {
                        MainListCardBean mainListCardBean = (MainListCardBean) datas[0];
                        if (adapter != null && adapter.getItemCount() > 0) {
                            // Entries are changed in place through adapter.messages, and
                            // notifyDataSetChanged makes the adapter rebind them.
                            List<MessageCardBean> messageCardBeans = adapter.messages;
                            for (int i = 0; i < messageCardBeans.size(); i++) {
                                MessageCardBean messageCardBean = messageCardBeans.get(i);
                                if (mainListCardBean.user != null && mainListCardBean.user.uid != null
                                        && messageCardBean.user != null && mainListCardBean.user.uid.equals(messageCardBean.user.id)) {
                                    messageCardBean.user.isFollow = mainListCardBean.isFollow;
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                    if (datas != null && datas.length > 0 && datas[0] instanceof MinePOJO) {
                        MinePOJO root = (MinePOJO) datas[0];
                        if (adapter != null && adapter.getItemCount() > 0) {
                            List<MessageCardBean> messageCardBeans = adapter.messages;
                            for (int i = 0; i < messageCardBeans.size(); i++) {
                                MessageCardBean messageCardBean = messageCardBeans.get(i);
                                // For MinePOJO the id and follow flag are nested two levels down,
                                // in root.user.user.
                                if (root.user != null && root.user.user != null && root.user.user.uid != null && messageCardBean.user != null && root.user.user.uid.equals(messageCardBean.user.id)) {
                                    messageCardBean.user.isFollow = root.user.user.isFollow;
                                }
                            }

                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (datas != null && datas.length > 0 && datas[0] instanceof MessageCardBean) {
                        MessageCardBean userCard = (MessageCardBean) datas[0];
                        if (adapter != null && adapter.getItemCount() > 0) {
                            List<MessageCardBean> messageCardBeans = adapter.messages;
                            for (int i = 0; i < messageCardBeans.size(); i++) {
                                MessageCardBean messageCardBean = messageCardBeans.get(i);
                                // The card that raised the event is skipped by identity; only
                                // other cards by the same user are updated.
                                if (userCard != messageCardBean) {
                                    if (userCard.user != null && userCard.user != null && userCard.user.id != null
                                            && messageCardBean.user != null && userCard.user.id.equals(messageCardBean.user.id)) {
                                        messageCardBean.user.isFollow = userCard.user.isFollow;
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


    private void initAdapter() {

        adapter = new MessageAdapter(this);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls, and scrolls while a page load is in flight, are ignored.
                if (loadingMore || dy < 0) return;
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Loads when the last visible position is within two of the end. With 20 items,
                // position 18 triggers it (18 + 2 >= 20), but position 17 does not.
                if (lastVisibleItem + 2 >= totalItemCount) {
                    loadMoreMessages();
                }
            }
        });
    }

    /**
     * Opening this screen marks messages as read. The unread flag is cleared when set, and the
     * comment count is reset to zero every time.
     */
    private void clearUnread() {
        if (AuthManager.getInstance().hasUnreadMsg()) {
            AuthManager.getInstance().setHasUnreadMsg(false);
        }
        AuthManager.getInstance().setCommentCount(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any state from the base class triggers a fresh page-1 load; the state value is not
     * inspected.
     */
    @Override
    public void onParentEvent(int state) {
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initViews, so dispatched events stop reaching this
        // activity's adapter.
        EventDispatcher.getInstance().removeListener(messageListener);
    }
}
