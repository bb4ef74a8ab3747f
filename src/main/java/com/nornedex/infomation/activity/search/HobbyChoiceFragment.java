/*
 * Lets a new user pick interest topics on first run and subscribe to them. onCreateView builds the
 * list once and starts TopicRecoLoader, which reports back through onLoadStart, onSuccess and
 * onError. showTopics adds each page to the CardAdapter and advances the page, and scrolling to
 * the bottom requests the next one. Selections live in the static TopicGridView.selectedCards list
 * shared with the card views. The button turns active at two or more picks, and clicking it
 * subscribes those topics, marks first run as done and opens HomeActivity.
 */
package com.nornedex.infomation.activity.search;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.adapters.CardAdapter;
import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.beans.TopicRecoListBean;
import com.nornedex.infomation.activity.beans.TopicRecommendBean;
import com.nornedex.infomation.activity.loader.LoadCallback;
import com.nornedex.infomation.activity.loader.TopicRecoLoader;
import com.nornedex.infomation.activity.views.LoadingLayout;
import com.nornedex.infomation.activity.views.TopicGridView;
import com.nornedex.infomation.activity.views.XRecyclerView;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.home.tabs.TabFragment;
import com.nornedex.infomation.push.TopicSubscribeManager;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.DensityUtils2;
import com.nornedex.infomation.utils.LoadMoreScrollListener;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the subscribe button's click listener and as the loader's callback, so all
 * loading-state changes to the views below come from the loader.
 */
public class HobbyChoiceFragment extends TabFragment implements View.OnClickListener, LoadCallback {
    XRecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    TextView choiceButton;
    ImageView peopleIcon, unPeopleIcon;
    CardAdapter adapter;
    LoadingLayout loadingLayout;
    /**
     * Created once from this fragment with Glide and handed to the CardAdapter for image loading.
     */
    public RequestManager glideManager;
    AppBarLayout appBarLayout;
    View markView;

    /**
     * Kept across view recreation so onCreateView can reuse the same tree instead of inflating and
     * loading again.
     */
    View rootView;

    /**
     * Created with the fragment; onDestroy releases it and sets it to null.
     */
    TopicRecoLoader presenter = new TopicRecoLoader();
    /**
     * True while a next-page request started by scrolling is pending; showTopics and onError reset
     * it so that another bottom scroll can load again.
     */
    boolean loadingMore = false;

    public HobbyChoiceFragment() {
        iconRes = R.mipmap.guide_tab_icon_shua;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // A reused view is detached from its old parent first, because Android throws
        // IllegalStateException when a view that still has a parent is added to a new container.
        if (rootView != null) {
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null) {
                group.removeView(rootView);
            }
            view = rootView;
        } else {
            // Selections are static and outlive the fragment, so they are cleared before the first
            // build to drop picks from an earlier run.
            TopicGridView.selectedCards.clear();
            rootView = inflater.inflate(R.layout.activity_hobby_choice, container, false);

            glideManager = Glide.with(this);
            appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
            markView = rootView.findViewById(R.id.markview);
            loadingLayout = (LoadingLayout) rootView.findViewById(R.id.mLoadingLayout);
            recyclerView = (XRecyclerView) rootView.findViewById(R.id.rv_mian);
            choiceButton = (TextView) rootView.findViewById(R.id.tv_chioce);
            choiceButton.setOnClickListener(this);
            peopleIcon = (ImageView) rootView.findViewById(R.id.iv_peo);
            unPeopleIcon = (ImageView) rootView.findViewById(R.id.iv_un_peo);

            // The callback must be set before the load below, because results are delivered to
            // this fragment.
            presenter.setCallback(this);

            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // Adds a 10 dp gap below every card.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(0, 0, 0, DensityUtils2.dp2px(10.0F));
                }
            });
            adapter = new CardAdapter(glideManager);
            recyclerView.setAdapter(adapter);


            // Requests the first page; onLoadStart then shows the loading layout because the
            // adapter is still empty.
            presenter.load();

            // Tapping the loading layout repeats the request; after a failed first load, that
            // layout shows the network error text.
            loadingLayout.setOnRefreshListem(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.load();
                }
            });

            recyclerView.addOnScrollListener(new LoadMoreScrollListener(new LoadMoreScrollListener.ScrollCallback() {
                @Override
                public void onScrollToTop() {

                }

                @Override
                public void onScrollToBottom() {
                    // The loadingMore guard means repeated bottom-scroll events during a pending
                    // request start only one load; presenter.hasMore decides when paging stops.
                    if (presenter.hasMore() && !loadingMore) {
                        presenter.load();
                        // Shows the adapter's footer spinner until showTopics or onError clears
                        // it.
                        adapter.setFooterLoading(true);
                        loadingMore = true;
                    }
                }

                @Override
                public void onScrollDirectionChanged(boolean isSlidingUpward, boolean canScrollUp) {

                }

                @Override
                public void onScrolled(int newState, RecyclerView recyclerView, int dx, int dy) {

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }
            }));

            // Sends the page-entry statistics event only when the view is first built, not when a
            // kept view is reused.
            MxStatisticsAgent.onEvent("Subscription_Enter_PPC_YZY");
            view = rootView;
        }
        return view;
    }


    @Override
    public void onLoadStart() {
        // With no cards yet, everything except the loading layout is hidden. Once cards exist, a
        // later load only keeps the loading layout hidden and relies on the footer spinner.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setLoading("努力加载中...");
            appBarLayout.setVisibility(View.GONE);
            choiceButton.setVisibility(View.GONE);
            unPeopleIcon.setVisibility(View.GONE);
            peopleIcon.setVisibility(View.GONE);
            markView.setVisibility(View.GONE);

        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The loader must deliver a TopicRecoListBean here; any other type fails the cast.
     */
    @Override
    public void onSuccess(Object object) {
        showTopics((TopicRecoListBean) object);
    }

    /**
     * An error on the first load shows a retry layout. An error after cards exist keeps the list
     * and controls visible and refreshes the button from the current selection.
     */
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        //出错
        if (adapter.getItemCount() <= 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setRefresh(getString(R.string.network_err));
            appBarLayout.setVisibility(View.GONE);
            markView.setVisibility(View.GONE);
            choiceButton.setVisibility(View.GONE);
            peopleIcon.setVisibility(View.GONE);
            unPeopleIcon.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.VISIBLE);
            choiceButton.setVisibility(View.VISIBLE);
            updateChoiceButton(TopicGridView.selectedCards);
            markView.setVisibility(View.VISIBLE);
        }
        if (adapter.getItemCount() <= 0) {
            choiceButton.setVisibility(View.GONE);
        }
        // Ends the pending page request in every case, so a later bottom scroll can try again.
        loadingMore = false;
        adapter.setFooterLoading(false);
    }


    public void showTopics(TopicRecoListBean bean) {

        // getList is raw-typed, so this cast depends on the page holding TopicRecommendBean items.
        ArrayList<TopicRecommendBean> data = (ArrayList<TopicRecommendBean>) bean.getList();

        // 默认选中第一个推荐主题
        if (TopicGridView.selectedCards != null && data.size() > 0) {
            // Preselects the first topic of the first group on every page that arrives and adds it
            // to the static selection. For example, two pages whose first groups each have topics
            // add two preselected cards.
            if (data.get(0).list != null && data.get(0).list.size() > 0) {
                TopicGridView.selectedCards.add(data.get(0).list.get(0));
            }
        }


        // Passes the groups to the adapter as they are, not the flattened cards from
        // TopicRecoListBean.format.
        adapter.addCards(data);
        // nextPage is called only here and never in onError, so after an error the loader has not
        // been advanced.
        presenter.nextPage();

        choiceButton.setVisibility(View.VISIBLE);
        unPeopleIcon.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.VISIBLE);
        markView.setVisibility(View.VISIBLE);
        choiceButton.setVisibility(View.VISIBLE);
        // Sets the button's colours and icons from the current selection count, which now includes
        // any preselected card.
        updateChoiceButton(TopicGridView.selectedCards);
        loadingMore = false;
        adapter.setFooterLoading(false);

    }

    /**
     * Releases the loader when the fragment is destroyed; presenter is null afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        presenter = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chioce:
                // 订阅
                if (ClickThrottle.isClickAllowed()) {

                    // Push is registered and resumed before the count check, so this happens even
                    // when fewer than two topics are selected.
                    TopicSubscribeManager.getInstance().registerPush();
                    JPushInterface.resumePush(getActivity().getApplicationContext());

                    // At least two topics are required; with 0 or 1 selected, only a toast is
                    // shown.
                    if (TopicGridView.selectedCards != null && TopicGridView.selectedCards.size() >= 2) {

                        // Sends the selection count as a string parameter, for example num set to
                        // "3".
                        MxStatisticsAgent.onEvent("Subscription_Subs-Done_PPC_YZY", "num", TopicGridView.selectedCards.size() + "");

                        TopicSubscribeManager.getInstance().subscribeCards(TopicGridView.selectedCards, new TopicSubscribeManager.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // Marks first run as done in the settings before leaving this
                                // screen.
                                SettingsPrefs.setFirstRun(getContext().getApplicationContext(), false);
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                // CLEAR_TOP with NEW_TASK removes any activities above an existing
                                // HomeActivity in its task; the extra tells HomeActivity the
                                // launch came from this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("fromHobbyChoice", "fromHobbyChoice");
                                startActivity(intent);
                                // Passing 0, 0 turns off the transition animation, and finishing
                                // the host activity removes the guide from the back stack.
                                getActivity().overridePendingTransition(0, 0);
                                getActivity().finish();
                                // Selections are cleared only on success; on failure they stay, so
                                // the user can retry with the same picks.
                                TopicGridView.selectedCards.clear();
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                Toast.makeText(getContext(), "订阅失败 请重试!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(getContext(), "请至少选择2个主题!", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }


    /**
     * Below two selections, the button gets the disabled text colour, the unselected background
     * and unPeopleIcon. At two or more, it gets the normal colour, the selected background and
     * peopleIcon. A null list leaves everything unchanged.
     */
    public void updateChoiceButton(List<CardBean> topicCardBeans) {
        if (topicCardBeans != null) {
            if (topicCardBeans.size() < 2) {
                choiceButton.setTextColor(getResources().getColor(R.color.topic_choice_btn_text_color_des));
                choiceButton.setBackgroundResource(R.drawable.guide_topic_un_select);
                unPeopleIcon.setVisibility(View.VISIBLE);
                peopleIcon.setVisibility(View.GONE);
            } else {
                choiceButton.setTextColor(getResources().getColor(R.color.topic_choice_btn_text_color_normal));
                choiceButton.setBackgroundResource(R.drawable.guide_topic_select);
                unPeopleIcon.setVisibility(View.GONE);
                peopleIcon.setVisibility(View.VISIBLE);
            }
        }
    }

}
