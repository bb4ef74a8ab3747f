/*
 * Search screen whose EditText decides which of three fragments fills fragment_container: history
 * and tags for empty text, suggestions while typing with focus, and results after a search. The
 * fragments are created once in onCreate and switched by showFragment with hide and show, so each
 * keeps its state. Text may arrive through the "tag" extra. The "from" extra is passed to every
 * result search. The first onResume chooses the starting fragment once, guarded by initialized.
 */
package com.nornedex.infomation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.search.SearchResultsFragment;
import com.nornedex.infomation.activity.search.SearchSuggestFragment;
import com.nornedex.infomation.activity.search.SearchTagFragment;
import com.nornedex.infomation.activity.views.FrameRootView;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.utils.ToastUtils;

public class TopicSearchActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    protected FrameRootView rootView;
    private View cleanButton;
    private EditText searchEdit;
    private FragmentManager fragmentManager;
    private SearchTagFragment historyFragment;
    private SearchSuggestFragment suggestFragment;
    private SearchResultsFragment resultFragment;
    /**
     * The fragment now visible in fragment_container; null until the first showFragment call.
     */
    private Fragment currentFragment;
    private String topicTag;
    private String fromSource;
    private String searchType;
    /**
     * Set on the first onResume, so later resumes keep whichever fragment the user had reached.
     */
    private boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        // Asks for the soft keyboard to be shown when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_topic_search);
        topicTag = getIntent().getStringExtra("tag");
        fromSource = getIntent().getStringExtra("from");
        initFragments();
        initViews();
    }

    private void initViews() {
        rootView = (FrameRootView) findViewById(R.id.swipeBackLayout);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        cleanButton = findViewById(R.id.search_clean);
        searchEdit = (EditText) findViewById(R.id.search_edittext);
        // The preset tag is set before the text watcher is attached, so it does not trigger
        // afterTextChanged; onResume chooses the fragment for it instead.
        searchEdit.setText(topicTag);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);
        findViewById(R.id.search_cancel).setOnClickListener(this);
        cleanButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!initialized) {
            searchEdit.requestFocus();
            if (!TextUtils.isEmpty(topicTag)) {
                // Puts the cursor after the preset tag, e.g. at index 3 for a three-character tag.
                searchEdit.setSelection(searchEdit.getText().length());
                openSearchSuggest(topicTag);
            } else {
                openSearchTag();
            }
            initialized = true;
            if (currentFragment != null && currentFragment.equals(resultFragment)) {
                resultFragment.onResume();
            }
        }
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        historyFragment = new SearchTagFragment();
        suggestFragment = new SearchSuggestFragment();
        resultFragment = new SearchResultsFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_cancel:
                if (searchEdit != null) {
                    searchEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.search_clean:
                searchEdit.requestFocus();
                // Clearing the text fires afterTextChanged, which hides this button and shows the
                // history fragment.
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        cleanButton.setVisibility(TextUtils.isEmpty(editable.toString()) ? View.GONE : View.VISIBLE);
        // Suggestions appear only for non-empty text typed while the box has focus. Empty text, or
        // text set while focus is elsewhere, falls through to the history fragment.
        if (!TextUtils.isEmpty(editable.toString()) && getCurrentFocus() == searchEdit) {
            openSearchSuggest(editable.toString());
        } else {
            openSearchTag();
        }
    }

    // after Edit and before search
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            String query = searchEdit.getText().toString();
            // Rejects empty and whitespace-only input: "  " trims to "" and only the toast is
            // shown.
            if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
                openSearchResult(query, true, "普通");
            } else {
                ToastUtils.showToast("搜索词不能为空哦");
            }
            // True consumes the search action; any other action returns false so default handling
            // runs.
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * after click search
     */
    public void openSearchResult(String query, boolean addToHistory, String type) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        // Focus is cleared before setText, so the watcher call from setText takes the history
        // branch rather than reopening suggestions.
        searchEdit.clearFocus();
        searchEdit.setText(query);
        // Passing false reruns a query without adding it to the history list.
        if (addToHistory) {
            historyFragment.addHistory(query);
        }
        searchType = type;
        // Runs after setText's watcher has switched to the history fragment, so the result
        // fragment is shown last and stays visible.
        openSearchResultSuggest(query);
    }

    // start edit
    public void openSearchTag() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, 0);
        showFragment(historyFragment);
    }

    // while editing query suggest
    public void openSearchSuggest(String query) {
        // Whitespace-only queries are ignored, and the current fragment stays on screen.
        if (!query.trim().equals("")) {
            suggestFragment.setQuery(query);
            showFragment(suggestFragment);
        }
    }

    public void openSearchResultSuggest(String query) {
        if (!query.trim().equals("")) {
            resultFragment.search(query,fromSource,searchType);
            showFragment(resultFragment);
        }
    }

    /**
     * Only switches the result fragment to its second tab; it does not change which fragment is
     * shown.
     */
    public void openSearchTopic() {
        resultFragment.selectSecondTab();
    }

    private void showFragment(Fragment targetFragment) {
        // The same-instance check makes repeat calls do nothing, so each typed character only
        // updates the suggestion query with no new transaction.
        if (targetFragment != currentFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            if (targetFragment != null) {
                currentFragment = targetFragment;
                // A fragment is added the first time it is shown and afterwards only hidden or
                // shown, so none is removed here and each keeps its views.
                if (targetFragment.isAdded()) {
                    transaction.show(targetFragment);
                } else {
                    transaction.add(R.id.fragment_container, targetFragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }
}
