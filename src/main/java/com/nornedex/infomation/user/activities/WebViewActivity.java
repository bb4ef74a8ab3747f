/*
 * Shows a web page inside the app, with a title bar above it and a swipe-back layout around it.
 * The page address and the title come from the "url" and "title" intent extras, read in onCreate
 * before the views are set up.
 */
package com.nornedex.infomation.user.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.NewsWebView;
import com.nornedex.infomation.activity.views.StatusBarHelper;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.user.ui.TitleBar;

public class WebViewActivity extends AppCompatActivity{
    private TitleBar titleBar;
    private NewsWebView webView;
    private String url;
    private String title;
    protected SwipeBackLayout swipeBackLayout;
    boolean drawStatus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews, which passes it to the swipe layout.
        drawStatus = StatusBarHelper.shouldDrawStatus(this);
        setContentView(R.layout.web_view_activity);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initViews();
        loadPage();
    }

    private void initViews() {
        swipeBackLayout=  (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(1);
        swipeBackLayout.setDrawStatus(drawStatus);
        titleBar = (TitleBar) findViewById(R.id.setting_web_title_bar);
        webView = (NewsWebView) findViewById(R.id.setting_web_view);

        titleBar.setOnBtnClickListener(new TitleBar.OnBtnClickListener() {
            @Override
            public void onLeftClick() {
                swipeBackLayout.scrollToFinish();
            }

            @Override
            public void onRightClick() {

            }
        });
        // Uses the "title" extra as given, without any default.
        titleBar.setTitle(title);
    }

    private void loadPage (){
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back always closes the screen through the swipe layout's finish animation; the
                // activity never asks the web view to go back a page.
                swipeBackLayout.scrollToFinish();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
