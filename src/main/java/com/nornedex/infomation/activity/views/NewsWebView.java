package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;

import com.nornedex.infomation.activity.UriRouter;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's web view (on Tencent's X5 WebView) for articles and H5 pages: JavaScript and DOM
 * storage on (the H5 pages talk to the app through a JavaScript interface), pages fitted to the
 * screen, links opened in place, and the app's own jalmelio:// links handed to UriRouter.
 */
public class NewsWebView extends WebView {

    public NewsWebView(Context context) {
        super(context);
        init();
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("jalmelio:")) {
                    UriRouter.openUri(getContext(), url);
                    return true;
                }
                // Any other link loads in this view.
                return false;
            }
        });
    }
}
