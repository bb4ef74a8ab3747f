package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Bitmap;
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

    /** The page last started; set on the UI thread, read by the JavaScript bridge on its own. */
    private volatile String pageUrl;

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

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageUrl = url;
            }
        });
    }

    public String getPageUrl() {
        return pageUrl;
    }
}
