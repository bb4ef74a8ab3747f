/*
 * Shows the default search page: the saved search history and the hot search keywords, each as a
 * flow of tappable tags. A tap on either passes the tag text to the host activity's
 * openSearchResult, with a source label telling history from hot words. History is loaded into its
 * adapter when the views are built, and its visibility follows the adapter's change callback. Hot
 * tags are fetched once onActivityCreated has run, and the clean button wipes the history.
 */
package com.nornedex.infomation.activity.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.TopicSearchActivity;
import com.nornedex.infomation.activity.adapters.SearchHistoryAdapter;
import com.nornedex.infomation.activity.adapters.SearchTagAdapter;
import com.nornedex.infomation.activity.beans.SearchTagBean;
import com.nornedex.infomation.activity.views.FlowTagLayout;
import com.nornedex.infomation.user.service.CommunityApi;

import com.nornedex.infomation.net.api.ResultSubscriber;

import java.util.ArrayList;

/**
 * 搜索默认展示界面 历史和热词
 */
public class SearchTagFragment extends Fragment implements View.OnClickListener {

    private TopicSearchActivity activity;

    // 历史搜索
    private View historyHeader;
    private FlowTagLayout historyTags;
    private SearchHistoryAdapter historyAdapter;

    // 热搜关键词
    private View hotContainer;
    private FlowTagLayout hotTags;
    private SearchTagAdapter hotAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_tag_fragment, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (TopicSearchActivity) getActivity();

        loadHotTags();
    }

    private void initViews(View root) {
        historyHeader = root.findViewById(R.id.tag_history_header);
        historyTags = (FlowTagLayout) root.findViewById(R.id.tag_history);
        hotContainer = root.findViewById(R.id.tag_hot_container);
        hotTags = (FlowTagLayout) root.findViewById(R.id.tag_hot);

        historyAdapter = new SearchHistoryAdapter(getContext());
        historyTags.setAdapter(historyAdapter);
        // Registered before loadHistory, so changes reported during the load already set the
        // visibility; header and tags hide together when the history is empty.
        historyAdapter.setListener(new SearchHistoryAdapter.HistoryChangeListener() {
            @Override
            public void onHistoryChanged(ArrayList<String> history) {
                historyTags.setVisibility(history.size() > 0 ? View.VISIBLE : View.GONE);
                historyHeader.setVisibility(history.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        historyAdapter.loadHistory();
        historyTags.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
            @Override
            public void onTagClick(FlowTagLayout parent, View view, int position) {
                // activity is assigned in onActivityCreated, and the taps handled here use it to
                // open the result page.
                activity.openSearchResult(historyAdapter.getItem(position).toString(), true, "历史");
            }
        });
        root.findViewById(R.id.btn_history_clean).setOnClickListener(this);

        hotAdapter = new SearchTagAdapter(getContext());
        hotTags.setAdapter(hotAdapter);
        hotTags.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
            @Override
            public void onTagClick(FlowTagLayout parent, View view, int position) {
                activity.openSearchResult(hotAdapter.getTagAt(position), true, "热词");
            }
        });
    }

    private void loadHotTags() {
        CommunityApi.getHotSearchTags()
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        showHotTags((SearchTagBean) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    // A failed request leaves the hot container at the visibility the layout gave
                    // it.
                    @Override
                    public void onError(Throwable e) {

                    }

                    public void showHotTags(SearchTagBean data) {
                        // The hot section shows only with at least one tag; a null or empty list
                        // hides it.
                        if (data.list != null && data.list.size() > 0) {
                            hotAdapter.setTags(data.list);
                            hotContainer.setVisibility(View.VISIBLE);
                        } else {
                            hotContainer.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * May be called before onCreateView has created the adapter; the entry is then ignored and not
     * stored.
     */
    public void addHistory(String history) {
        if (historyAdapter != null) {
            historyAdapter.addHistory(history);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the clean button is routed here; the tag taps have their own listeners.
        switch (v.getId()) {
            case R.id.btn_history_clean:
                historyAdapter.clearHistory();
                break;
        }
    }
}
