/*
 * Panel that lists the sub-comments of one comment in a paged RecyclerView, with the parent
 * comment as an optional header. onFinishInflate wires the adapter, dividers, footer and scroll
 * paging. setThemeId then gives the loader a comment id and user filter and starts page 1.
 * SubCommentsLoader reports back through onLoadStart, onSuccess and onError. The refreshing and
 * loadingMore flags decide whether a result replaces or appends, and they block duplicate page
 * requests. While the list is empty, or its first card is a MessageCardBean, that card shows a
 * loading, empty or network-error status sized to the space below the header. Close, click and
 * count events go to the hosting context if it implements EventBridge.
 */
package com.nornedex.infomation.activity.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.adapters.CardAdapter;
import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.beans.CommentBean;
import com.nornedex.infomation.activity.beans.MessageCardBean;
import com.nornedex.infomation.activity.beans.SubCommentsListBean;
import com.nornedex.infomation.activity.loader.LoadCallback;
import com.nornedex.infomation.activity.loader.SubCommentsLoader;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.LoadMoreScrollListener;

import java.util.ArrayList;

public class SubCommentPannelLayout extends FrameLayout implements  View.OnClickListener, LoadCallback {

    ImageView backButton;
    LoadingLayout loadingLayout;
    XRecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CardAdapter adapter;
    RecyclerFooterView footerView;
    /**
     * Pages through the sub-comments; it calls back into this panel once onFinishInflate registers
     * it.
     */
    SubCommentsLoader presenter = new SubCommentsLoader();
    /**
     * A manager assigned before inflation finishes is kept. Otherwise one is created from the
     * activity, or from the application context when the panel is not inside an activity.
     */
    public com.bumptech.glide.RequestManager glideManager;
    /**
     * True from the start of a page-1 load until its result or error, so that result replaces the
     * list instead of appending.
     */
    boolean refreshing = false;
    /**
     * True while a next-page load is in flight; it stops further bottom-of-list triggers from
     * starting another.
     */
    boolean loadingMore = false;
    Paint dividerPaint = new Paint();
    EventBridge eventHost;
    CommentBean commentBean;
    /**
     * Gates the one-time auto-scroll past the header that runs after data arrives.
     */
    boolean sideEnabled = true;

    View headView;
    TextView headTitleView;

    /**
     * Set when a scroll target lies below the visible rows; the next scroll-state change finishes
     * aligning it.
     */
    private boolean pendingScroll;
    private int pendingPosition;

    public void setSide(boolean on){
        sideEnabled = on;
    }

    public SubCommentPannelLayout(Context context) {
        super(context);
    }

    public SubCommentPannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubCommentPannelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (glideManager == null) {
            if (getContext() instanceof Activity) {
                glideManager = com.bumptech.glide.Glide.with(getContext());
            } else {
                glideManager = com.bumptech.glide.Glide.with(getContext().getApplicationContext());
            }
        }
        loadingLayout = (LoadingLayout) findViewById(R.id.mLoadingLayout);
        backButton = (ImageView) findViewById(R.id.iv_comment_back);
        backButton.setOnClickListener(SubCommentPannelLayout.this);
        recyclerView = (XRecyclerView) findViewById(R.id.rv_mian);
        // Keeps up to 10 recycled views of view type 0.
        if (recyclerView.getRecycledViewPool() != null) {
            recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        }

        presenter.setCallback(this);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        dividerPaint.setColor(Color.parseColor("#ffe2e2e2"));
        // Each row gets a 1 px bottom offset, and onDrawOver paints a 1 px line into that gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 1);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int right = parent.getWidth();
                final int childCount = parent.getChildCount();
                // The loop stops one short, so the last visible child has no line: five visible
                // children get four lines.
                for (int i = 0; i < childCount - 1; i++) {
                    final View child = parent.getChildAt(i);

                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                            child.getLayoutParams();
                    final int bottom = child.getBottom() + params.bottomMargin;
                    final int top = bottom + 1;
                    c.drawRect(0, bottom, right, top, dividerPaint);
                }
            }
        });
        adapter = new CardAdapter(glideManager);
        // The footer is inflated with the list as parent for its layout params but not attached,
        // and the adapter owns it. It starts visible but not loading.
        footerView = (RecyclerFooterView) LayoutInflater.from(getContext()).inflate(R.layout.recycleview_footer, recyclerView, false);
        footerView.setFocusable(false);
        adapter.setFooterView(footerView);
        adapter.setFooterLoading(false);
        adapter.setShowFooter(true);

        // Only sub-comment cards are forwarded, so taps on the status card or other cards send no
        // event.
        adapter.setOnItemClickListener(new CardAdapter.ItemClickListener() {
            @Override
            public void onCardClick(int position, CardBean cardBean) {
                if (cardBean instanceof CommentBean.SubCommentBean) {
                    if (eventHost != null) {
                        eventHost.event("ItemClick", 0, cardBean);
                    }
                }
            }
        });

        adapter.setOnItemLongClickListener(new CardAdapter.ItemLongClickListener() {

            @Override
            public void onCardLongClick(int position, CardBean data) {
                if (data instanceof CommentBean.SubCommentBean) {
                    if (eventHost != null) {
                        eventHost.event("LongClick", data);
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);

        loadingLayout.setOnRefreshListem(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps on the loading layout start a refresh only in tag state 2; other states
                // ignore them.
                if (loadingLayout.getTagFlag() == 2) {
                    refreshData();
                }

            }
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(new LoadMoreScrollListener.ScrollCallback() {
            @Override
            public void onScrollToTop() {
            }

            @Override
            public void onScrollToBottom() {
                // A new page is requested only if the loader reports more and none is in flight.
                // The footer spinner stays on until onDataLoaded or onError clears it.
                if (presenter.hasMore() && !loadingMore) {
                    presenter.load();
                    adapter.setFooterLoading(true);
                    loadingMore = true;
                }
            }

            @Override
            public void onScrollDirectionChanged(boolean last, boolean first) {

            }

            @Override
            public void onScrolled(int offset, RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires on the first scroll-state change after scrollToPosition scrolled toward a
                // row off-screen. By then the row is usually among the children, so the second
                // call takes the middle branch and brings its top to the list's top.
                if (pendingScroll){
                    pendingScroll = false;
                    scrollToPosition(recyclerView, pendingPosition);
                }
            }
        }));
    }

    /**
     * Call only after inflation, since the loader callback and the list must exist. If no
     * signed-in user with a non-empty uid is found, setFilter is not called and the loader keeps
     * any earlier filter.
     */
    public void setThemeId(String id) {

        presenter.setCommentId(id);

        UserPOJO userPOJO = UserUtils.getAuthInfo().getUser();
        if (userPOJO != null && !TextUtils.isEmpty(userPOJO.uid)) {
            presenter.setFilter(userPOJO.uid);
        }

        refreshData();
    }

    /**
     * The status card size in onLoadStart comes from the list's measured height, which is 0 before
     * layout. So the page-1 load waits for a layout with a non-zero size, and the listener removes
     * itself so the load runs once.
     */
    void refreshData() {
        if (recyclerView.getWidth() > 0 && recyclerView.getHeight() > 0) {
            presenter.setPage(1);
            presenter.load();
            refreshing = true;
        } else { //view还没有初始化，监听布局变化大小为0， 大小是会变的
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    presenter.setPage(1);
                    presenter.load();
                    refreshing = true;
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The host is known only while attached and only if the context implements EventBridge;
        // clearing it on detach stops events to a host the panel has left.
        if (getContext() instanceof EventBridge) {
            eventHost = (EventBridge) getContext();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventHost = null;
    }

    /**
     * Only the back button is handled here; it asks the host to close the panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_comment_back:
                if (eventHost != null) {
                    eventHost.event("closeCommentPannel");
                }
                break;
        }
    }

    @Override
    public void onError(Throwable e) {

        // With no cards, an error card is added. If the first card is already a status card, it is
        // changed to the error state in place. If real items are present, the list stays as it is
        // and only the footer changes. The size is list height minus header height, for example
        // 1600 − 400 = 1200 px.
        if (adapter.getItemCount() <= 0) {
            MessageCardBean messageCardBean = new MessageCardBean();
            messageCardBean.setTitle(getContext().getString(R.string.network_err));
            messageCardBean.setTagFlag(2);
            messageCardBean.setIcon(R.drawable.network_error);
            messageCardBean.setCradType(4);
            messageCardBean.setSize(recyclerView.getMeasuredHeight() - (headView != null ? headView.getMeasuredHeight() : 0));
            adapter.addCard(messageCardBean);
        } else if (adapter.getItemCount() > 0 && adapter.getCards().get(0) instanceof MessageCardBean) {
            MessageCardBean messageCardBean = ((MessageCardBean) adapter.getCards().get(0));
            messageCardBean.setTitle(getContext().getString(R.string.network_err));
            messageCardBean.setTagFlag(2);
            messageCardBean.setIcon(R.drawable.network_error);
            messageCardBean.setCradType(4);
            messageCardBean.setSize(recyclerView.getMeasuredHeight() - (headView != null ? headView.getMeasuredHeight() : 0));
            adapter.notifyDataSetChanged();
        }
        adapter.setFooterLoading(false);
        if (!presenter.hasMore()) {
            adapter.setShowFooter(false);
        }
        // Both flags are reset, so a later scroll or retry can start another load.
        loadingMore = false;
        refreshing = false;
    }

    @Override
    public void onSuccess(Object o) {
        onDataLoaded((SubCommentsListBean) o);
    }

    /**
     * A null list adds nothing but still advances the page. A refresh replaces all cards and
     * reports the new list to the host; a next-page result is appended.
     */
    public void onDataLoaded(SubCommentsListBean data) {

        if (data.getList() != null) {
            if (refreshing) {
                adapter.replaceCards(data.getList());
                if (eventHost != null) {
                    eventHost.event("refreshComment", data.list);
                }
            } else {
                adapter.addCards(data.getList());
            }
        }

        // The page advances after every successful result, whether or not it held items.
        presenter.nextPage();

        // An empty list, or a status card left in first place, becomes the no-comments hint. The
        // host is told to hint the keyboard, and the auto-scroll is cancelled because there is
        // nothing to scroll to.
        if (adapter.getItemCount() <= 0) {
            MessageCardBean messageCardBean = new MessageCardBean();
            messageCardBean.setTitle("还没评论，快来说两句");
            messageCardBean.setIcon(R.drawable.no_msg);
            messageCardBean.setTagFlag(1);
            messageCardBean.setCradType(4);
            messageCardBean.setSize(recyclerView.getMeasuredHeight() - (headView != null ? headView.getMeasuredHeight() : 0));
            adapter.addCard(messageCardBean);
            if (eventHost != null){
                eventHost.event("hintKeyboad");
            }
            autoScrollPending = false;
        } else if (adapter.getItemCount() > 0 && adapter.getCards().get(0) instanceof MessageCardBean) {
            MessageCardBean messageCardBean = ((MessageCardBean) adapter.getCards().get(0));
            messageCardBean.setTitle("还没评论，快来说两句");
            messageCardBean.setIcon(R.drawable.no_msg);
            messageCardBean.setTagFlag(1);
            messageCardBean.setCradType(4);
            messageCardBean.setSize(recyclerView.getMeasuredHeight() - (headView != null ? headView.getMeasuredHeight() : 0));
            adapter.notifyDataSetChanged();
            if (eventHost != null){
                eventHost.event("hintKeyboad");
            }
            autoScrollPending = false;
        }

        // Runs at most once: after the first non-empty result with a header, the list scrolls down
        // by header height minus title height, for example 500 − 80 = 420 px. It is posted so the
        // scroll runs after the new cards are laid out. Without a header the scroll stays pending
        // for a later result.
        if (sideEnabled && autoScrollPending && adapter.getCards() != null && adapter.getCards().size() > 0) {
            if (headView != null && headTitleView != null) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int distance = headView.getMeasuredHeight() - headTitleView.getMeasuredHeight();
                        recyclerView.smoothScrollBy(0, distance);
                    }
                });
                autoScrollPending = false;
            }
        }

        if (!presenter.hasMore()) {
            adapter.setShowFooter(false);
        }
        adapter.setFooterLoading(false);
        loadingMore = false;
        refreshing = false;
    }

    /**
     * Needs commentBean to be set through setData or setHeadData. It bumps the count in the bean,
     * tells the host, and rewrites both count labels in the header when they are TextViews.
     */
    public void increaseCommentCount() {
        commentBean.count.comment ++;

        if (eventHost != null)
            eventHost.event("refreshCommentSize");

        if (headView != null) {
            View view = headView.findViewById(R.id.commit_num);
            if (view != null && view instanceof TextView)
                ((TextView)view).setText(""+commentBean.count.comment);
            view = headView.findViewById(R.id.tv_hot_comment);
            if (view != null && view instanceof TextView)
                ((TextView)view).setText(""+commentBean.count.comment+"条评论");
        }
    }

    /**
     * Shows the loading status in the first card, either by adding one to an empty list or by
     * reusing the existing status card. Its height is list height minus the header height that
     * getHeadCardHeight works out.
     */
    @Override
    public void onLoadStart() {
        if (adapter.getItemCount() <= 0) {
            MessageCardBean messageCardBean = new MessageCardBean();
            messageCardBean.setTitle("努力加载中...");
            messageCardBean.setTagFlag(3);
            messageCardBean.setIcon(R.drawable.no_msg);
            messageCardBean.setCradType(4);
            messageCardBean.setSize(recyclerView.getMeasuredHeight() - getHeadCardHeight());
            adapter.addCard(messageCardBean);
        } else if (adapter.getItemCount() > 0 && adapter.getCards().get(0) instanceof MessageCardBean) {
            MessageCardBean messageCardBean = ((MessageCardBean) adapter.getCards().get(0));
            messageCardBean.setTitle("努力加载中...");
            messageCardBean.setTagFlag(3);
            messageCardBean.setIcon(R.drawable.no_msg);
            messageCardBean.setCradType(4);
            messageCardBean.setSize(recyclerView.getMeasuredHeight() - getHeadCardHeight());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns 0 without a header. A header already measured returns its height. Otherwise the
     * header is measured at exactly the list width with at most the list height, so a header on a
     * 1080 × 1800 list is measured to no more than 1800 px.
     */
    public int getHeadCardHeight() {
        int height = 0;

        if (headView != null) {
            if (headView.getMeasuredHeight() > 0) {
                height = headView.getMeasuredHeight();
            } else {
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), MeasureSpec.EXACTLY);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), MeasureSpec.AT_MOST);
                headView.measure(widthMeasureSpec, heightMeasureSpec);
                height = headView.getMeasuredHeight();
            }
        }
        return height;
    }

    /**
     * Drops a leading status card so a newly posted sub-comment is not shown below a hint. It
     * hides the loading layout when cards remain and increments the comment count.
     */
    public void removeEmptyHint(boolean add, CommentBean.SubCommentBean data) {
        if (adapter != null) {
            if (adapter.getCards() == null){
                adapter.setCards(new ArrayList<CardBean>());
            }
            if (adapter.getCards().size() > 0 && adapter.getCards().get(0) instanceof MessageCardBean) {
                adapter.getCards().remove(0);
            }
            // The card list was edited directly, so the adapter is told to rebind everything.
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() > 0) {
                loadingLayout.setVisibility(View.GONE);
            }

            increaseCommentCount();
        }
    }

    /**
     * Only stores the comment for increaseCommentCount; no header is built.
     */
    public void setData(CommentBean item) {
        commentBean = item;
    }

    /**
     * The header is built once. Later calls replace commentBean for the count, but the header
     * keeps showing the first item it was bound with, with its own sub-comment list hidden.
     */
    public void setHeadData(CommentBean item){
        commentBean = item;
        if (item != null && headView == null) {
            headView = CommentCardView.inflateCard(recyclerView.getContext(), recyclerView);
            headView.setBackgroundColor(Color.WHITE);
            ((CommentCardView) headView).setSubCommentVisivity(false);
            ((CommentCardView) headView).bindData(0, item);
            adapter.setHeaderView(headView);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * While the host reports the keyboard as showing, every touch event only asks it to clear the
     * keyboard and is consumed, so children get no touches until the keyboard is gone.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consume = true;
        if (eventHost != null && eventHost.isKeyBoadShow()) {
            eventHost.event("clearKeyBoad");
        } else {
           consume = super.dispatchTouchEvent(ev);
        }
        return consume;
    }

    /**
     * Starts true; an empty result or the first auto-scroll after data arrives clears it.
     */
    boolean autoScrollPending = true;
    /**
     * Scrolls to adapter position 1, the row right after position 0.
     */
    public void scrollToFirstSub() {
        scrollToPosition(recyclerView, 1);
    }

    /**
     * There are three cases, given visible positions 3 to 8. A target of 1 smooth-scrolls straight
     * there. A target of 5 uses child index 2 and scrolls by its top offset so the row reaches the
     * list's top. A target of 12 smooth-scrolls and leaves a pending scroll for the scroll
     * listener to align.
     */
    private void scrollToPosition(RecyclerView recyclerView, int pos) {
        int firstItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItemPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        if (pos < firstItemPosition) {
            recyclerView.smoothScrollToPosition(pos);
        } else if (pos <= lastItemPosition) {
            // top is a child index, not a pixel value; getTop then gives the distance.
            int top = pos - firstItemPosition;
            if (top >= 0 && top < recyclerView.getChildCount()) {
                int movedDistance = recyclerView.getChildAt(top).getTop();
                recyclerView.smoothScrollBy(0, movedDistance);
            }
        } else {
            recyclerView.smoothScrollToPosition(pos);
            pendingPosition = pos;
            pendingScroll = true;
        }
    }
}
