/*
 * A list footer with a progress bar and a status line. It switches between a fixed loading text
 * and a caller's message, and it can show or hide its container as a whole. Its setActive and
 * deactivate are empty.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.view.item.ListItem;

public class RecyclerFooterView extends LinearLayout implements ListItem {

    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * The text shown by showLoading, Chinese for "Loading...".
     */
    private String loadingText = "加载中...";
    LinearLayout container;

    public RecyclerFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerFooterView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (LinearLayout) findViewById(R.id.ll_container);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.statusText);
        // Every inflated footer starts in the loading state.
        showLoading();
    }

    public void showLoading() {
        // Both status methods need inflation to have run, since progressBar and statusText are
        // only set in onFinishInflate.
        progressBar.setVisibility(VISIBLE);
        statusText.setText(loadingText);
    }

    public void showMessage(String msg) {
        // Hiding the spinner leaves only the message visible.
        progressBar.setVisibility(GONE);
        statusText.setText(msg);
    }

    public void showContainer() {
        // The null check makes both container methods do nothing when the layout has no
        // ll_container.
        if(container != null) {
            container.setVisibility(VISIBLE);
        }
    }

    public void hideContainer() {
        if(container != null) {
            container.setVisibility(GONE);
        }
    }

    @Override
    public void setActive(View newView, int newPosition) {

    }

    @Override
    public void deactivate(View currentView, int position) {

    }
}
