/*
 * Shows a paged list of topic cards for one sort type, taken from the launching intent's "type"
 * extra ("new", "hot", or any other value, which UriRouter sends as "special"). The header
 * collapses, and its title fades in as it does. TopicFeedLoader fetches pages and reports back
 * through onLoadStart, onSuccess and onError; refresh resets it to page 1, and reaching the list
 * bottom loads the next page. The flags pullRefreshing and fullRefresh decide whether a result
 * replaces the cards or is appended, and loadingMore stops a second bottom load from starting
 * before the first ends. All three flags stay set until onSuccess or onError clears them.
 */
package com.nornedex.infomation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.adapters.CardAdapter;
import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.beans.TopBgBean;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.beans.TopicsListBean;
import com.nornedex.infomation.activity.loader.LoadCallback;
import com.nornedex.infomation.activity.loader.TopicFeedLoader;
import com.nornedex.infomation.activity.views.BlackMaskImageView;
import com.nornedex.infomation.activity.views.LoadingLayout;
import com.nornedex.infomation.activity.views.RecyclerFooterView;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.LoadMoreScrollListener;
import com.jalmelio.sdk.statistics.StatisticsConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.c_2;

public class TopicsSortActivity extends AnimationBaseActivity implements LoadCallback<TopicsListBean> {
    SmartRefreshLayout refreshLayout;
    LoadingLayout loadingLayout;
    TextView titleView;
    AppBarLayout appBarLayout;
    private SwipeBackLayout swipeBackLayout;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CardAdapter adapter;
    private RecyclerFooterView footerView;
    private BlackMaskImageView backgroundImage;
    private TopicFeedLoader listLoader = new TopicFeedLoader();
    /**
     * True from a bottom-of-list load until its onSuccess or onError runs, and blocks further
     * bottom loads meanwhile.
     */
    boolean loadingMore = false;
    /**
     * Set by the refresh-layout callback in onCreate; makes onSuccess replace the cards, and its
     * negation is passed to loadingLayout.hide.
     */
    boolean pullRefreshing = false;
    /**
     * Set by refresh(full); true for the first load and for retries from the overlay, and like
     * pullRefreshing it makes the next result replace the list.
     */
    boolean fullRefresh = false;
    /**
     * Header data from the last replacing result; getTopicsTitle falls back to a fixed label while
     * it is null.
     */
    TopBgBean topBg;
    private ImageView backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sort type drives both the loader and the title, so without the "type" extra the
        // activity shows a short failure message and closes before any view is set up.
        if (getIntent() == null || !getIntent().hasExtra("type")) {
            Toast.makeText(this, "启动界面失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        // The loader's region is set from the signed-in user's uid only when both the user and the
        // uid exist; otherwise the loader keeps its default.
        UserPOJO user = UserUtils.getAuthInfo().getUser();
        if (user != null && user.uid != null) {
            listLoader.setRegion(user.uid);
        }
        listLoader.setSortType(getIntent().getStringExtra("type"));
        // special_id is sent only for special lists, where it becomes the loader keyword.
        if (getIntent().hasExtra("special_id"))
            listLoader.setKeyword(getIntent().getStringExtra("special_id"));
        // The activity itself receives load results, so the loader has to be fully configured
        // before the first refresh further down.
        listLoader.setCallback(this);
        StatusBarUtils.setStatusBarDarkMode(this, false);
        setContentView(R.layout.activity_topics_sort_page);
        refreshLayout = findViewById(R.id.refresh_view);
        refreshLayout.a(false);
        // This callback only flags pullRefreshing and reloads page 1 without the full flag;
        // onSuccess still replaces the cards because it checks either flag.
        refreshLayout.a(new c_2() {
            @Override
            public void a_(j layoutDelegate) {
                pullRefreshing = true;
                refresh(false);
            }
        });


        loadingLayout = (LoadingLayout) findViewById(R.id.mLoadingLayout);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        swipeBackLayout.setDrawStatus(false);
        toolbar = findViewById(R.id.toolbar);
        backButton = toolbar.findViewById(R.id.tv_back);
        backgroundImage = findViewById(R.id.imageview);
        titleView = findViewById(R.id.tv_title);
        // The header title follows the sort type; for special lists this placeholder is replaced
        // by the top background text once the first page arrives.
        if (listLoader.getSortType().equals("new"))
            titleView.setText("最新榜");
        else if (listLoader.getSortType().equals("hot"))
            titleView.setText("热门榜");
        else
            titleView.setText("活动专题");
        appBarLayout = findViewById(R.id.app_bar);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset runs from 0 when the bar is fully expanded to minus the total scroll
                // range when it is collapsed, so alpha goes from 0 to 1. With a range of 300 and
                // an offset of -150, the title is half visible and the image mask gets 0.5.
                float alpha = -(float) i / appBarLayout.getTotalScrollRange();
                titleView.setAlpha(alpha);
                backgroundImage.setRadio(alpha);
            }
        });
        layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardAdapter(glideRequests);
        adapter.setGlide(glideRequests);
        adapter.setOnItemClickListener(new CardAdapter.ItemClickListener() {
            @Override
            public void onCardClick(int pos, CardBean bean) {
                // Drops clicks that come too soon after another, so one quick double tap does not
                // open the topic twice.
                if (!ClickThrottle.isClickAllowed()) {
                    return;
                }
                // The card is read back from the adapter by position and cast to TopicCardBean, so
                // this list must hold only topic cards. A format of "interact" picks the
                // interactive topic screen; any other format, including null, picks the single
                // topic screen.
                CardBean get_bean = adapter.getCards().get(pos);
                boolean isInteractTopic = ((TopicCardBean) get_bean).getFormat() != null && ((TopicCardBean) get_bean).getFormat().equals("interact");
                Intent intent = new Intent(getApplicationContext(), isInteractTopic ? InteractiveTopicActivity.class : SingleTopicActivity.class);
                intent.putExtra("topicId", ((TopicCardBean) get_bean).getId());
                intent.putExtra("topicName", ((TopicCardBean) get_bean).getTopicName());
                startActivity(intent);
            }
        });
        footerView = (RecyclerFooterView) LayoutInflater.from(StatisticsConfig.getContext()).inflate(R.layout.recycleview_footer, recyclerView, false);
        footerView.setFocusable(false);
        // The footer starts idle but shown; it switches to loading on a bottom load and is hidden
        // once the loader reports no more pages.
        adapter.setFooterView(footerView);
        adapter.setFooterLoading(false);
        adapter.setShowFooter(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(
                new LoadMoreScrollListener.ScrollCallback() {
                    @Override
                    public void onScrollToTop() {

                    }

                    @Override
                    public void onScrollToBottom() {
                        // Only one next-page load runs at a time. It uses the loader's current
                        // page without setting fullRefresh, so its result is appended.
                        if (listLoader.hasMore() && !loadingMore) {
                            listLoader.load();
                            adapter.setFooterLoading(true);
                            loadingMore = true;
                        }
                    }

                    @Override
                    public void onScrollDirectionChanged(boolean dragEndAtTop, boolean dragEndAtBottom) {

                    }

                    @Override
                    public void onScrolled(int scrollState, RecyclerView recyclerView, int dx, int dy) {

                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int state) {

                    }
                }
        ));

        // The first load is a full one, so its result replaces the empty list and also sets the
        // header image and title.
        refresh(true);

        // Retry from the loading overlay repeats a full load from page 1.
        loadingLayout.setOnRefreshListem(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh(true);
            }
        });
    }

    /**
     * Label for this list: fixed for new and hot; for any other type, the top background text once
     * loaded, else a fixed fallback.
     */
    public String getTopicsTitle() {
        if (listLoader.getSortType().equals("new"))
            return "最新";
        else if (listLoader.getSortType().equals("hot"))
            return "排行";
        else
            return topBg == null ? "活动专题" : topBg.getText();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page directly instead of going through the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restarts from page 1; full records whether the result counts as a full replacement, which
     * onSuccess reads.
     */
    public void refresh(boolean full) {
        if (listLoader == null) return;
        fullRefresh = full;
        listLoader.setPage(1);
        listLoader.load();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onError(Throwable err) {
        // Failure leaves the cards as they were but clears every in-flight flag, so the next
        // scroll or refresh can start a new load.
        adapter.setFooterLoading(false);
        if (!listLoader.hasMore()) adapter.setShowFooter(false);
        loadingMore = false;
        // With no items, the overlay turns into an error message with the retry action set in
        // onCreate; with items, the overlay is hidden and the existing list stays.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.show();
            loadingLayout.setRefresh(getString(R.string.network_err));
        } else {
            loadingLayout.hide(!pullRefreshing);
        }
        refreshLayout.b(1000, false);
        pullRefreshing = false;
        fullRefresh = false;
    }

    @Override
    public void onSuccess(TopicsListBean listBean) {
        // A refresh result replaces the list and the header; a bottom-load result is appended
        // after the current cards.
        if (pullRefreshing || fullRefresh) {
            adapter.replaceCards(listBean.getList());
            applyTopBg(listBean.getTop_bg());
        } else {
            adapter.addCards(listBean.getList());
        }
        // The page advances after every success, so a refresh at page 1 leaves the loader at page
        // 2 for the next bottom load.
        listLoader.nextPage();
        adapter.setFooterLoading(false);
        if (!listLoader.hasMore()) adapter.setShowFooter(false);
        refreshLayout.c(1000);
        // An empty result after a replace shows an empty-state message instead of a blank list.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.show();
            loadingLayout.setRefresh("暂时没有内容，小编正在努力");
        } else {
            loadingLayout.hide(!pullRefreshing);
        }
        loadingMore = false;
        pullRefreshing = false;
        fullRefresh = false;
    }

    /**
     * Stores the header data for getTopicsTitle, retitles only special lists, and loads the header
     * image center-cropped with a cross fade.
     */
    private void applyTopBg(TopBgBean bg) {
        topBg = bg;
        if (listLoader.getSortType().equals("special")) {
            titleView.setText(bg.getText());
        }
        glideRequests.load(bg.getImages()).centerCrop().crossFade().into(backgroundImage);
    }

    @Override
    public void onLoadStart() {
        // The full-screen loading state shows only while the list is empty; later loads keep the
        // cards visible.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.show();
            loadingLayout.setLoading("努力加载中...");
        } else {
            loadingLayout.hide(!pullRefreshing);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the cards when the page resumes; adapter is null if onCreate returned early
        // without a type.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
