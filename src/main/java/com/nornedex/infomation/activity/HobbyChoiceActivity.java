/*
 * Lets the user pick topics from a three-column grid loaded by TopicListPresenter, then subscribes
 * to them and moves on to MainListActivity. The presenter reports through onLoadStart, onError and
 * onSuccess, which switch between loadingLayout and the grid; loadingLayout's refresh button
 * reloads. The adapter's selection drives the counter text and background of the complete button.
 * Clicking the button with at least four topics subscribes through PushManager. The presenter is
 * attached in onCreate before the first load and detached in onDestroy.
 */
package com.nornedex.infomation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.mvp.DataLoadView;
import com.nornedex.infomation.activity.mvp.TopicListPresenter;
import com.nornedex.infomation.activity.adapter.HobbyAdapter;
import com.nornedex.infomation.activity.beans.CardBean;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.views.FrameRootView;
import com.nornedex.infomation.activity.views.LoadingLayout;
import com.nornedex.infomation.activity.views.XRecyclerView;
import com.nornedex.infomation.activity.views.StatusBarHelper;
import com.nornedex.infomation.infolist.activity.MainListActivity;
import com.nornedex.infomation.push.PushManager;
import com.nornedex.infomation.utils.SettingsUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.io.Serializable;
import java.util.List;

public class HobbyChoiceActivity extends AppCompatActivity implements View.OnClickListener, DataLoadView<List<TopicCardBean>> {

    XRecyclerView recyclerView;
    GridLayoutManager layoutManager;
    FrameLayout completeLayout;
    TextView choiceCountView;
    HobbyAdapter adapter;
    FrameRootView rootView;
    LoadingLayout loadingLayout;

    /**
     * Created with the activity; onDestroy detaches it and sets it to null.
     */
    TopicListPresenter presenter = new TopicListPresenter();

    private int page = 0;
    boolean drawStatus = true;

    private View headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawStatus = StatusBarHelper.canDrawStatusBar(this);

        setContentView(R.layout.activity_hobby_choice);
        loadingLayout = (LoadingLayout) findViewById(R.id.mLoadingLayout);
        rootView = (FrameRootView) findViewById(R.id.fl_conatain);
        rootView.setDrawStatus(drawStatus);
        recyclerView = (XRecyclerView) findViewById(R.id.rv_mian);
        completeLayout = (FrameLayout) findViewById(R.id.rl_complete);
        completeLayout.setOnClickListener(this);
        choiceCountView = (TextView) findViewById(R.id.tv_chioce);
        // Lets the root view draw under the status and navigation bars; rootView is told through
        // setDrawStatus whether that drawing is possible.
        rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The view must be attached before presenter.load, so its results reach the DataLoadView
        // callbacks.
        presenter.attachView(this);

        // Three topics per row.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HobbyAdapter();
        adapter.setOnSelectListener(new HobbyAdapter.OnSelectListener() {
            @Override
            public void onItemClick(int i, CardBean cardBean) {

            }

            @Override
            public void onItemSelected(int i, CardBean cardBean) {

            }

            @Override
            public void onItemUnselected(int i, CardBean cardBean) {

            }

            // With fewer than 4 selected, the button shows the count, for example "我选好了(2/4)",
            // with the _p background. From 4 up it shows plain "我选好了" with the other background. A
            // null list leaves the button unchanged.
            @Override
            public void onSelectChanged(int i, List<CardBean> list) {
                if (list != null) {
                    if (list.size() < 4) {
                        choiceCountView.setText(String.format("我选好了(%d/4)", list.size()));
                        completeLayout.findViewById(R.id.p_bg).setBackgroundResource(R.drawable.topic_drawable_background_p);
                    } else {
                        choiceCountView.setText(String.format("我选好了", list.size()));
                        completeLayout.findViewById(R.id.p_bg).setBackgroundResource(R.drawable.topic_drawable_background);
                    }
                }
            }
        });
        // Inflated against recyclerView so it gets the list's layout params, but not attached,
        // since the adapter shows it as its header.
        headView = LayoutInflater.from(HobbyChoiceActivity.this).inflate(R.layout.view_topic_list_head, recyclerView, false);
        adapter.setHeaderView(headView);
        recyclerView.setAdapter(adapter);
        // The first load takes no arguments; the refresh listener below repeats the same call
        // after a failure.
        presenter.load(new Object[0]);
        loadingLayout.setOnRefreshListem(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.load(new Object[0]);
            }
        });

        MxStatisticsAgent.onEvent("Subscription_Enter_PPC_YZY");//统计进入主题编辑页事件
    }

    /**
     * 获取物理back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to MainListActivity with CLEAR_TOP and NEW_TASK and a "finish" extra, with
        // no transition animation, then finishes this screen; the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent in = new Intent(HobbyChoiceActivity.this, MainListActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("finish", "finish");
            startActivity(in);
            overridePendingTransition(0, 0);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadStart() {
        // The loading view is shown only while the adapter is empty, so a reload over existing
        // topics keeps the grid visible.
        if (adapter.getItemCount() <= 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setLoading("努力加载中...");
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(Throwable e) {
        // An empty adapter shows the retry message. The complete button is hidden after any error,
        // whether or not topics are already shown.
        e.printStackTrace();
        if (adapter.getItemCount() <= 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setRefresh("网络连到火星了O__O …\n刷新让它回来");
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
        completeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(List<TopicCardBean> t) {
        // The data is set first, because the empty check below reads the adapter's item count.
        adapter.setData(t);
        if (adapter.getItemCount() <= 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setRefresh("网络连到火星了O__O …\n刷新让它回来");
        } else {
            // When the selected list exists and the adapter reports at least two items, the first
            // two loaded topics are pre-selected and the adapter is notified of the change.
            if(adapter.getSelectedList() != null && adapter.getItemCount() >= 2){
                adapter.getSelectedList().add(t.get(0));
                adapter.getSelectedList().add(t.get(1));
                adapter.notifySelectionChanged();
            }
            // The complete button appears only after a load that produced items.
            completeLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching lets the presenter stop calling back into this destroyed activity.
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        presenter = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_complete:
                // Subscribing needs at least 4 topics. The root view is hidden while the request
                // runs. On success the first-launch flag is cleared and the selection is passed as
                // "topics"; on failure the root view is shown again with a toast.
                if (adapter.getSelectedList() != null && adapter.getSelectedList().size() >= 4) {

                    rootView.setVisibility(View.GONE);
                    // The statistics event carries the number of chosen topics as a string, for
                    // example "5".
                    MxStatisticsAgent.onEvent("Subscription_Subs-Done_PPC_YZY", "num", "" + adapter.getSelectedList().size());
                    PushManager.getInstance().subscribeTopics(adapter.getSelectedList(), new PushManager.SubscribeCallback() {

                        @Override
                        public void onSuccess() {
                            SettingsUtils.setFirstLaunch(getApplicationContext(), false);
                            Intent in = new Intent(HobbyChoiceActivity.this, MainListActivity.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            in.putExtra("topics", (Serializable) adapter.getSelectedList());
                            startActivity(in);
                            finish();
                        }

                        @Override
                        public void onFailure() {
                            rootView.setVisibility(View.VISIBLE);
                            Toast.makeText(HobbyChoiceActivity.this, "订阅失败 请重试!", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(this, "请至少选择4个主题!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
