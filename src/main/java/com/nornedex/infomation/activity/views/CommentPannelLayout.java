/*
 * Shows the comments of one topic in a RecyclerView. The host Context must be a CommentHost, read
 * in onFinishInflate for mode flags, and is used as an EventBridge while attached to receive named
 * events such as closing the panel or hiding the keyboard. setHeadData builds a header from the
 * topic, and setThemeId configures the CommentsLoader and starts the first page once the list has
 * a size. The loader then calls back into onLoadStart, onSuccess (which calls bindComments) and
 * onError. The refreshing and loadingMore flags decide whether a result replaces or appends cards,
 * and keep scroll-triggered loads from overlapping.
 */
package com.nornedex.infomation.activity.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.view.mainlist.MainListBaseCardView;
import com.nornedex.infomation.activity.adapters.CardAdapter;
import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.beans.CommentBean;
import com.nornedex.infomation.activity.beans.CommentsListBean;
import com.nornedex.infomation.activity.beans.LineCardBean;
import com.nornedex.infomation.activity.loader.CommentsLoader;
import com.nornedex.infomation.activity.loader.LoadCallback;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.entity.MessageCardBean;
import com.nornedex.infomation.user.entity.MinePOJO;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.EventDispatcher;
import com.nornedex.infomation.utils.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

public class CommentPannelLayout extends FrameLayout implements View.OnClickListener,LoadCallback {

    ImageView backButton;

    XRecyclerView recyclerView;

    RecyclerFooterView footerView;

    LinearLayoutManager layoutManager;

    LoadingLayout loadingLayout;

    CardAdapter adapter;

    MainListCardBean topicCard;

    /**
     * Taken from the Context only while attached and null otherwise, so every event call checks it
     * first.
     */
    EventBridge host;

    CommentsLoader commentLoader = new CommentsLoader();

    /**
     * True from a first-page load until its result or error arrives, so bindComments replaces the
     * cards instead of appending and may insert the divider card.
     */
    boolean refreshing = false;

    /**
     * Keeps the scroll-to-bottom handler from starting a second next-page request; bindComments
     * and onError clear it.
     */
    boolean loadingMore = false;

    /**
     * Set from CommentHost.getFrom() == 0. When true, load states show in loadingLayout; when
     * false, they show as a MessageCardBean at card index 0.
     */
    boolean isFirstPage = true;

    public boolean isFromMessages = false;

    /**
     * Stays empty until onFinishInflate reads it from the host; setThemeId passes it to the loader
     * as the comment id.
     */
    public String messageCid = "";



    /**
     * When false, bindComments skips its one-time scroll that lifts the header.
     */
    boolean side = true;

    View headView;

    TextView headTextView;

    LinearLayout hotLayout;

    View fireIcon;

    Paint dividerPaint = new Paint();

    /**
     * Card index where the divider card was inserted after the hot comments; 0 means there is no
     * hot section.
     */
    int hotPosition = 0;

    /**
     * Allows the header-lifting scroll at most once; showing the empty-list message card also
     * clears it.
     */
    boolean showHint = true;

    /**
     * The topic card inside headView. onResume and onPause forward to it, and follow-state events
     * rebind it.
     */
    View headCardView = null;

    public void setSide(boolean value){
        side = value;
    }

    /**
     * Targets adapter position 1, the same offset of one that scrollToNext adds to a card index.
     */
    public void scrollToTop(){
        scrollToPosition(recyclerView, 1);
    }

    /**
     * Scrolls to the card after the divider when hotPosition is a valid card index, e.g.
     * hotPosition 5 with 20 cards scrolls to position 6; otherwise it falls back to scrollToTop.
     */
    public void scrollToNext(){
        if(hotPosition > 0 && adapter.getCards() != null && hotPosition < adapter.getCards().size()) {
            scrollToPosition(recyclerView, hotPosition + 1);
        } else {
            scrollToTop();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Glide is bound to the Activity when the Context is one, so requests follow its
        // lifecycle; otherwise it uses the application context.
        if(requestManager == null) {
            if(getContext() instanceof Activity) {
                requestManager = Glide.with(getContext());
            } else {
                requestManager = Glide.with(getContext().getApplicationContext());
            }
        }
        // The Context must implement CommentHost, or these casts throw during inflation.
        isFirstPage = ((CommentHost) getContext()).getFrom() == 0;
        this.isFromMessages = ((CommentHost) getContext()).getIsFromMessages();
        this.messageCid = ((CommentHost) getContext()).getMessageCid();
        loadingLayout = (LoadingLayout) findViewById(R.id.mLoadingLayout);
        backButton = (ImageView) findViewById(R.id.iv_comment_back);

        backButton.setOnClickListener(this);
        recyclerView = (XRecyclerView) findViewById(R.id.rv_mian);
        // Writes this list's hash into a static field of LoadMoreScrollListener, so the most
        // recently inflated panel's value is the one kept.
        LoadMoreScrollListener.tag = "" + recyclerView.hashCode();
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        if(recyclerView.getRecycledViewPool() != null) {
            // Keeps up to 10 spare views of view type 0 in the pool.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        }
        commentLoader.setCallback(this);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        dividerPaint.setColor(Color.parseColor("#ffe2e2e2"));
        // Reserves one pixel under every item and paints a one-pixel line into that gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0,0,0,1);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int left = 0;
                int right = parent.getWidth();
                final int childCount = parent.getChildCount();
                // Stopping at childCount-1 skips the bottom-most visible child, so no line is
                // drawn after it.
                for (int i = 0; i < childCount-1; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + 1;
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }
        });
        // Needs requestManager, which the start of this method guarantees is set.
        adapter = new CardAdapter(requestManager);
        footerView = (RecyclerFooterView)LayoutInflater.from(getContext()).inflate(R.layout.recycleview_footer, recyclerView, false);
        footerView.setFocusable(false);
        adapter.setFooterView(footerView);
        // The footer is shown but idle until a next-page load begins.
        adapter.setFooterLoading(false);
        adapter.setShowFooter(true);
        adapter.setOnItemClickListener(new CardAdapter.ItemClickListener() {
            @Override
            public void onCardClick(int position, CardBean card) {
                // Only comment cards are forwarded; clicks on divider and message cards do
                // nothing.
                if ((card instanceof CommentBean )&& host != null) {
                    host.event("ItemClick",position,card);
                }
            }
        });
        adapter.setOnItemLongClickListener(new CardAdapter.ItemLongClickListener() {
            @Override
            public void onCardLongClick(int position, CardBean card) {
                if (card instanceof CommentBean) {
                    if(host != null) {
                        host.event("LongClick", card);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        loadingLayout.setOnRefreshListem(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry works only for flag 2, which onError sets for a network failure; the empty
                // state's flag 1 ignores taps.
                if (loadingLayout.getTagFlag() == 2) {
                    loadFirstPage();
                }
            }
        });
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(new LoadMoreScrollListener.ScrollCallback() {
            @Override
            public void onScrollToBottom() {
                // Starts the next page only when the loader reports more and no load is in
                // progress.
                if(commentLoader.hasMore() && !loadingMore) {
                    commentLoader.load();
                    adapter.setFooterLoading(true);
                    loadingMore = true;
                }
            }

            @Override
            public void onScrollToTop() {
                //do nothing
            }

            @Override
            public void onScrollDirectionChanged(boolean first,boolean second) {
            }

            @Override
            public void onScrolled(int position, RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Completes the second step of scrollToPosition for a target that lay below the
                // screen: on the next scroll state change the target is on screen, so the call
                // aligns its top.
                if(pendingScroll) {
                    pendingScroll = false;
                    scrollToPosition(view, pendingPosition);
                }
            }
        }));
    }

    // target was below the visible range; align it once the first scroll settles
    private boolean pendingScroll;
    /**
     * Adapter position to align when that follow-up runs.
     */
    private int pendingPosition;

    /**
     * Chooses a scroll by where the target lies against the visible children. Above them, it
     * smooth-scrolls straight there. Among them, it scrolls by that child's top so the child lands
     * at the top edge, e.g. first visible 3 and target 5 scroll by child 2's top. Below them,
     * smoothScrollToPosition only brings the target into view, so the position is saved for the
     * follow-up.
     */
    private void scrollToPosition(RecyclerView view, int position) {
        final int firstPosition = view.getChildLayoutPosition(view.getChildAt(0));
        final int lastPosition = view.getChildLayoutPosition(view.getChildAt(view.getChildCount() - 1));
        //上面直接滑过去
        if(position < firstPosition) {
            view.smoothScrollToPosition(position);
        } else if(position <= lastPosition) {
            int top = position - firstPosition;
            if(top >= 0 && top < view.getChildCount()) {
                int y = view.getChildAt(top).getTop();
                view.smoothScrollBy(0, y);
            }
        } else {//如果是下面的
            view.smoothScrollToPosition(position);
            pendingPosition = position;
            pendingScroll = true;
        }
    }

    /**
     * Must run after onFinishInflate, which sets messageCid and recyclerView. A signed-in user
     * with a non-empty uid becomes the loader's filter before the first page loads.
     */
    public void setThemeId(String themeId) {
        commentLoader.setArticleId(themeId);
        commentLoader.setCommentId(messageCid);

        //是非带过滤?
        UserPOJO userPOJO = UserUtils.getAuthInfo().getUser();
        if (userPOJO != null && !TextUtils.isEmpty(userPOJO.uid)) {
            commentLoader.setFilter(userPOJO.uid);
        }
        loadFirstPage();
    }

    void loadFirstPage() {
        // Loading waits for a non-zero list size because the message cards size themselves from
        // the list's measured height. Otherwise it waits for the next global layout, and the
        // listener removes itself so it runs only once.
        if(recyclerView.getWidth() > 0 && recyclerView.getHeight() > 0) {
            commentLoader.setPage(1);
            commentLoader.load();
            refreshing = true;
        } else {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    commentLoader.setPage(1);
                    commentLoader.load();
                    refreshing = true;
                }
            });
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The host and the dispatcher listener are set only while attached; onDetachedFromWindow
        // undoes both, so a detached panel gets no events.
        if(getContext() instanceof EventBridge) {
            host = (EventBridge) getContext();
        }
        EventDispatcher.getInstance().addListener(eventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        host = null;
        EventDispatcher.getInstance().removeListener(eventListener);
    }

    public void onDetach() {

    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and the host decides how to close.
        switch (v.getId()) {
            case R.id.iv_comment_back:
                if(host != null) {
                    host.event("closeCommentPannel");
                }
                break;
        }
    }

    /**
     * With isFirstPage and an empty list, shows the loadingLayout spinner unless its flag is 1,
     * the empty state from bindComments; otherwise the layout is hidden. Without isFirstPage, the
     * state is a type-4 MessageCardBean at index 0: a new one if the list is empty, or the
     * existing one rewritten. It is sized to fill the list below the header.
     */
    @Override
    public void onLoadStart() {
        if (isFirstPage) {
            if ((adapter.getItemCount() <= 0)&& loadingLayout.getTagFlag() != 1) {
                loadingLayout.setVisibility(VISIBLE);
                loadingLayout.setLoading("努力加载中...");
            } else {
                loadingLayout.setVisibility(GONE);
            }

        } else {
            if (adapter.getItemCount() <= 0) {
                com.nornedex.infomation.activity.beans.MessageCardBean bean = new com.nornedex.infomation.activity.beans.MessageCardBean();
                bean.setTitle("努力加载中...");
                bean.setTagFlag(3);
                bean.setIcon(R.drawable.no_msg);
                bean.setCradType(4);
                // E.g. a list 1200 px tall with a 400 px header gives an 800 px card.
                bean.setSize(recyclerView.getMeasuredHeight() - getHeadCardHeight());
                adapter.addCard(bean);
            } else if (adapter.getItemCount() > 0&& adapter.getCards().get(0) instanceof com.nornedex.infomation.activity.beans.MessageCardBean) {
                com.nornedex.infomation.activity.beans.MessageCardBean bean = (com.nornedex.infomation.activity.beans.MessageCardBean) adapter.getCards().get(0);
                bean.setTitle("努力加载中...");
                bean.setTagFlag(3);
                bean.setIcon(R.drawable.no_msg);
                bean.setCradType(4);
                bean.setSize(recyclerView.getMeasuredHeight() - getHeadCardHeight());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns 0 with no header. Otherwise it uses the header's measured height, or measures it
     * first at the list's exact width with the list's height as the maximum.
     */
    public int getHeadCardHeight(){
        int height = 0 ;
        if(headView == null) {
            return 0;
        }
        else if(headView.getMeasuredHeight() > 0) {
            height = headView.getMeasuredHeight();
        } else {
            int specWidth = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
            int specHeight = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.AT_MOST);
            headView.measure(specWidth, specHeight);
            height = headView.getMeasuredHeight();
        }
        return height;
    }

    @Override
    public void onSuccess(Object body) {
        // The loader's body must be a CommentsListBean, or this cast throws.
        bindComments((CommentsListBean) body);
    }

    /**
     * Mirrors onLoadStart. With isFirstPage, an empty list shows a retry state with flag 2, which
     * the refresh listener reacts to. Otherwise the type-4 card at index 0 carries the network
     * error. Both load flags are then cleared so a later scroll or retry can load again.
     */
    @Override
    public void onError(Throwable error) {
        if (isFirstPage) {
            if (adapter.getItemCount() <= 0) {
                loadingLayout.setTagFlag(2);
                loadingLayout.setVisibility(VISIBLE);
                loadingLayout.setRefresh(getContext().getString(R.string.network_err));
            } else {
                loadingLayout.setVisibility(GONE);
            }
        } else {
            if (adapter.getItemCount() <= 0) {
                com.nornedex.infomation.activity.beans.MessageCardBean bean = new com.nornedex.infomation.activity.beans.MessageCardBean();
                bean.setTitle(getContext().getString(R.string.network_err));
                bean.setTagFlag(2);
                bean.setIcon(R.drawable.network_error);
                bean.setCradType(4);
                bean.setSize(recyclerView.getMeasuredHeight() - (headView == null ? 0 : headView.getMeasuredHeight()));
                adapter.addCard(bean);
            } else if (adapter.getItemCount() > 0&& adapter.getCards().get(0) instanceof com.nornedex.infomation.activity.beans.MessageCardBean) {
                com.nornedex.infomation.activity.beans.MessageCardBean bean = (com.nornedex.infomation.activity.beans.MessageCardBean) adapter.getCards().get(0);
                bean.setTitle(getContext().getString(R.string.network_err));
                bean.setTagFlag(2);
                bean.setIcon(R.drawable.network_error);
                bean.setCradType(4);
                bean.setSize(recyclerView.getMeasuredHeight() - (headView == null ? 0 : headView.getMeasuredHeight()));
                adapter.notifyDataSetChanged();
            }
        }
        adapter.setFooterLoading(false);
        // The footer is hidden once the loader reports no further pages.
        if (!commentLoader.hasMore())
            adapter.setShowFooter(false);
        
        loadingMore = false;
        refreshing = false;
    }

    /**
     * A refresh replaces all cards and a later page appends to them. A non-empty refresh with a
     * non-zero hot value inserts the divider at that card index and changes the header text, e.g.
     * hot 3 puts the divider after the first three comments. The refreshing flag is reset only at
     * the end, because the empty-state checks below still read it.
     */
    public void bindComments(CommentsListBean body) {
        if(body.getList() != null) {
            if(refreshing) {
                adapter.replaceCards(body.getList());
            } else {
                adapter.addCards(body.getList());
            }
        }
        //刷新的时候添加头部.
        if(refreshing&&null != body.getList() && body.getList().size() > 0) {
            if(body.getHot() != 0) {
                hotPosition = body.getHot();
                LineCardBean headCard = new LineCardBean();
                headCard.setTitle("最新评论");
                headCard.setCradType(0);
                adapter.insertCard(hotPosition, headCard);
                setHeadTextView("热门评论");
            }
        }
        // Advances the loader's page after every result, whether it came from a refresh or a next
        // page.
        commentLoader.nextPage();
        if (isFirstPage) {
            if (refreshing&&(null == body.getList() || body.getList().size() <= 0)) {
                // Flag 1 marks the empty state: onLoadStart then leaves the spinner off, and the
                // retry listener ignores taps.
                loadingLayout.setTagFlag(1);
                if (isFirstPage) {
                    loadingLayout.setVisibility(VISIBLE);
                } else {
                    loadingLayout.setVisibility(GONE);
                }
                loadingLayout.setRefresh(getContext().getString(R.string.no_msg), R.drawable.no_msg);
                if(host != null) {
                    host.event("hintKeyboad");
                }
            } else {
                loadingLayout.setVisibility(GONE);
            }
        } else {
            // Without isFirstPage, an empty result becomes a message card at index 0 and the host
            // receives hintKeyboad; showHint is cleared so the header is not scrolled away.
            if (adapter.getItemCount() <= 0) {
                com.nornedex.infomation.activity.beans.MessageCardBean bean = new com.nornedex.infomation.activity.beans.MessageCardBean();
                bean.setTitle("还没评论，快来说两句");
                bean.setIcon(R.drawable.no_msg);
                bean.setTagFlag(1);
                bean.setCradType(4);
                bean.setSize(recyclerView.getMeasuredHeight() - (headView == null ? 0 : headView.getMeasuredHeight()));
                adapter.addCard(bean);
                if(host != null) {
                    host.event("hintKeyboad");
                }
                showHint = false;
            } else if (adapter.getItemCount() > 0&& adapter.getCards().get(0) instanceof com.nornedex.infomation.activity.beans.MessageCardBean) {
                com.nornedex.infomation.activity.beans.MessageCardBean bean = (com.nornedex.infomation.activity.beans.MessageCardBean) adapter.getCards().get(0);
                bean.setTitle("还没评论，快来说两句");
                bean.setIcon(R.drawable.no_msg);
                bean.setTagFlag(1);
                bean.setCradType(4);
                bean.setSize(recyclerView.getMeasuredHeight() - (headView == null ? 0 : headView.getMeasuredHeight()));
                adapter.notifyDataSetChanged();
                if(host != null) {
                    host.event("hintKeyboad");
                }
                showHint = false;
            }
        }
        // Scrolls by the header's height minus the hot strip's height, leaving only the strip
        // visible, e.g. 600 - 80 = 520 px. The scroll is posted so it runs after the list applies
        // the new cards, and it happens at most once per panel.
        if(side && showHint && adapter.getCards() != null && adapter.getCards().size() > 0 && headView != null && hotLayout != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    int scollerY = headView.getMeasuredHeight() - hotLayout.getMeasuredHeight();
                    recyclerView.smoothScrollBy(0, scollerY);
                }
            });
            showHint = false;
        }
        if (!commentLoader.hasMore())
            adapter.setShowFooter(false);
        adapter.setFooterLoading(false);
        loadingMore = false;
        refreshing = false;
    }

    /**
     * Needs topicCard from setData or setHeadData. It raises the comment count, tells the host,
     * and writes the new number into the header's count view when present.
     */
    public void updateCommentCount() {
        topicCard.count.comment++;
        if(host!= null) {
            host.event("refreshCommentSize");
        }
        if(headView != null) {
            View topicNum = headView.findViewById(R.id.commit_num);
            if(topicNum != null && (topicNum instanceof TextView)) {
                ((TextView)topicNum).setText(""+topicCard.count.comment);
            }
        }
    }

    /**
     * When flag is true, the comment is appended at the end. Otherwise it goes directly below the
     * hot divider, or at index 0 when there is no hot section. If the divider is the last card,
     * the comment goes at the end.
     */
    public void addComment(boolean flag,CommentBean new_comment) {
        if (adapter != null){
            if(adapter.getCards() == null) {
                adapter.setCards(new ArrayList<CardBean>());
            }
            // A message card at index 0 is removed first so the real comment replaces it.
            if (adapter.getCards().size() > 0&& adapter.getCards().get(0) instanceof com.nornedex.infomation.activity.beans.MessageCardBean) {
                adapter.getCards().remove(0);
            }
            if(flag) {
                adapter.getCards().add(new_comment);
            } else {
                if(hotPosition > 0) {
                    // Inserts only when hotPosition+1 is at most the size, e.g. a divider at 3
                    // with 4 cards inserts at index 4, the end.
                    if((hotPosition + 1) <= adapter.getCards().size()) {
                        adapter.getCards().add(hotPosition + 1, new_comment);
                    }
                } else {
                    adapter.getCards().add(0,new_comment);
                }
            }

            // The whole list is refreshed after the direct edits through getCards().
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() > 0) {
                // Hides any full-panel loading or empty state now that the list has content.
                loadingLayout.setVisibility(GONE);
            }
            updateCommentCount();
        }
    }

    /**
     * The screen is shown again or left: the head card enters or leaves the list, as cards in the
     * feeds do (a video card plays or pauses).
     */
    public void onResume() {
        if (headCardView instanceof MainListBaseCardView) {
            ((MainListBaseCardView) headCardView).onEnterList();
        }
    }

    public void onPause() {
        if (headCardView instanceof MainListBaseCardView) {
            ((MainListBaseCardView) headCardView).onLeaveList();
        }
    }

    public void clearHead(){

    }

    public void refreshList() {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the topic without building a header; setHeadData does both.
     */
    public void setData(MainListCardBean bean) {
        this.topicCard = bean;
    }

    /**
     * Also shows the fire icon. bindComments calls this once a hot section exists, and it relies
     * on setHeadData having created the header views.
     */
    public void setHeadTextView(String text) {
        if(headTextView != null) {
            headTextView.setText(text);
        }
        fireIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the header and places the topic card from MainListCardViewFactory in it. The author
     * icon, title and time go to userClickListener, and the comment area sends hintKeyboad. The
     * adapter gets the header only when a card view was created; a null bean leaves topicCard null
     * and adds no header.
     */
    public void setHeadData(MainListCardBean bean) {
        topicCard = bean;
        //将传递进来的Bean放在头部.
        if(bean != null) {
            headView = LayoutInflater.from(getContext()).inflate(R.layout.view_comment_head_layout, recyclerView, false);
            hotLayout = (LinearLayout) headView.findViewById(R.id.ll_hot_coment);
            headTextView = (TextView) headView.findViewById(R.id.tv_hot_comment);
            fireIcon = headView.findViewById(R.id.iv_fire);
            headTextView.setText("最新评论");
            LinearLayout headLayout = (LinearLayout) headView.findViewById(R.id.ll_cardview);
            View cardView = MainListCardViewFactory.create(getContext(),requestManager, headLayout, bean);
            this.headCardView = cardView;
            if(cardView != null) {
                // Assumes every card layout from the factory has these three ids; a missing one
                // makes findViewById return null here.
                cardView.findViewById(R.id.topic_icon).setOnClickListener(userClickListener);
                cardView.findViewById(R.id.topic_title).setOnClickListener(userClickListener);
                cardView.findViewById(R.id.topic_time).setOnClickListener(userClickListener);
                View layout_commit = cardView.findViewById(R.id.layout_commit);
                if(layout_commit != null) {
                    layout_commit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (host!= null) {
                                host.event("hintKeyboad");
                            }
                        }
                    });
                }
                headLayout.addView(cardView);
                adapter.setHeaderView(headView);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public CommentPannelLayout(Context context) {
        super(context);
    }

    /**
     * Used when the panel is inflated from XML; its child views are looked up later in
     * onFinishInflate.
     */
    public CommentPannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentPannelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the host reports the keyboard open, each touch only asks the host to close it and
        // is consumed, so the list gets no touches until then.
        if(host != null && host.isKeyBoadShow() ) {
            host.event("clearKeyBoad");
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * onFinishInflate creates a RequestManager only if this is still null, so one set earlier is
     * kept.
     */
    public RequestManager requestManager;

    /**
     * Opens the author's UserHomeActivity with their uid, only for topics whose content type is
     * interact and that have a user.
     */
    OnClickListener userClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(topicCard != null && topicCard.content != null) {
                if("interact".equals(topicCard.content.type)) {
                    if (topicCard.user != null) {
                        Intent intent = new Intent(getContext(), UserHomeActivity.class);
                        intent.putExtra("uid",topicCard.user.uid);
                        getContext().startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Handles dispatcher keys 1, 3 and 0; other keys are ignored.
     */
    EventDispatcher.EventListener eventListener = new EventDispatcher.EventListener() {
        @Override
        public void onEvent(int key, Object... args) {
            switch (key) {
                // Key 1 carries a follow change as either a MinePOJO or a MessageCardBean. When
                // its user id matches the topic author, the follow flag is copied and the header
                // card is rebound.
                case 1:
                    if (args != null && args.length > 0 && args[0] instanceof MinePOJO) {
                        MinePOJO minePOJO = (MinePOJO) args[0];
                        if(topicCard != null
                                && topicCard.user != null && topicCard.user.uid != null
                                && minePOJO.user != null && minePOJO.user.user != null
                                && topicCard.user.uid.equals(minePOJO.user.user.uid)) {
                            topicCard.isFollow = minePOJO.user.user.isFollow;
                            if(headCardView != null) {
                                MainListCardViewFactory.bind(headCardView,topicCard);
                            }
                        }
                    }
                        if (args != null && args.length > 0&& args[0] instanceof MessageCardBean) {
                            MessageCardBean bean = (MessageCardBean) args[0];
                            if(topicCard != null
                                    && topicCard.user != null && topicCard.user.uid != null
                                    && bean.user != null && bean.user.id != null
                                    && topicCard.user.uid.equals(bean.user.id)) {
                                topicCard.isFollow = bean.user.isFollow;
                                if(headCardView != null) {
                                    MainListCardViewFactory.bind(headCardView,topicCard);
                                }
                            }
                        }
                    break;
                case 3:
                    // Key 3 copies the reply list from the event's comment to each shown comment
                    // with the same id, then refreshes the list.
                    if (args != null && args.length > 0&& args[0] instanceof CommentBean) {
                        CommentBean bean = (CommentBean) args[0];
                        if (bean != null && adapter!= null) {
                            List<CardBean> cards = adapter.getCards();
                            if(cards != null) {
                                for(CardBean card : cards) {
                                    if(card instanceof CommentBean) {
                                        CommentBean commentBean = (CommentBean) card;
                                        if(commentBean.getId().equals(bean.getId())) {
                                            commentBean.setList(bean.getList());
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 0:
                    // Key 0 copies votes from another object for the same topic id; the identity
                    // check skips the event when it carries this very object.
                    if (args != null && args.length > 0 && args[0] instanceof MainListCardBean) {
                        MainListCardBean bean = (MainListCardBean) args[0];
                        if(topicCard != null && topicCard != bean) {
                            if(topicCard.id != null && topicCard.id.equals(bean.id)) {
                                topicCard.content.votes = bean.content.votes;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Implemented by the hosting Context and read once in onFinishInflate. getFrom() == 0 selects
     * isFirstPage mode, and getMessageCid becomes the loader's comment id.
     */
    public interface CommentHost {
        int getFrom();
        boolean getIsFromMessages();

        String getMessageCid();
    }
}
