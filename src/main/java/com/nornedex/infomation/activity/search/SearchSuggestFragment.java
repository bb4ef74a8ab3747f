/*
 * Shows tag suggestions for the text typed into the search box. setQuery stores the text, and once
 * onActivityCreated has created the adapter and set ready, it is posted as the tag parameter to
 * the suggest endpoint. Each new request unsubscribes the previous one, so only the latest query's
 * reply fills the list. A failure empties the list, and onDestroy cancels any request still
 * pending.
 */
package com.nornedex.infomation.activity.search;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.TopicSearchActivity;
import com.nornedex.infomation.activity.adapters.SearchSuggestAdapter;
import com.nornedex.infomation.activity.beans.SearchTagBean;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.net.domain.GetApiUseCase;
import com.nornedex.infomation.utils.DensityUtils2;

import com.nornedex.infomation.net.api.ResultSubscriber;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscription;

/**
 * 搜索框输入关键词后的suggest
 */
public class SearchSuggestFragment extends Fragment {

    private TopicSearchActivity activity;
    private RecyclerView suggestList;
    private SearchSuggestAdapter suggestAdapter;

    private String query;
    private boolean ready = false;

    /**
     * The one request in flight; replaced on each load and cancelled in onDestroy.
     */
    private Subscription suggestSubscription;

    @Override
    public void onDestroy() {
        // Cancels before super.onDestroy so no callback reaches the adapter of a destroyed
        // fragment.
        if (suggestSubscription != null) {
            suggestSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_suggest_fragment, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (TopicSearchActivity) getActivity();

        suggestAdapter = new SearchSuggestAdapter(activity);
        suggestList.setAdapter(suggestAdapter);

        startIfReady();
    }

    private void initViews(View root) {
        suggestList = (RecyclerView) root.findViewById(R.id.suggest_content);
        suggestList.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 4 dp gap below every row.
                outRect.set(0, 0, 0, DensityUtils2.dpToPx(4.0F));
            }
        });
    }

    /**
     * Before ready only the text is kept, and startIfReady later loads the latest stored value;
     * after ready this loads for any text, an empty one included.
     */
    public void setQuery(String query) {
        this.query = query;
        if (ready) {
            loadSuggestions();
        }
    }

    private void startIfReady() {
        ready = true;
        if (!TextUtils.isEmpty(query)) {
            loadSuggestions();
        }
    }

    private void loadSuggestions() {
        HashMap<String, String> solrParams = new HashMap<String, String>() {{
            put("tag", query);
        }};

        // Dropping the earlier subscription means a slower reply to an older query cannot
        // overwrite suggestions for the newer one.
        if (suggestSubscription != null) {
            suggestSubscription.unsubscribe();
        }
        suggestSubscription = GetApiUseCase.post(ApiUrls.searchSuggestUrl(), solrParams, SearchTagBean.class)
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        showSuggestions((SearchTagBean) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is emptied instead of keeping suggestions for
                        // earlier text.
                        suggestAdapter.setSuggestions(new ArrayList<String>());
                    }

                    public void showSuggestions(SearchTagBean data) {
                        suggestAdapter.setSuggestions(data.list);
                    }
                });
    }
}
