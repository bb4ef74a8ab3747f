/*
 * Shows a web page, taken from the "title" and "url" intent extras, in a NewsWebView and exposes
 * an H5Interface to the page's scripts. Results from activities that the page launches come back
 * through onActivityResult and are passed to the page as JavaScript callbacks. For a picked photo,
 * the path is checked on the main thread, then a worker thread re-encodes the image to Base64. The
 * worker stores the text in uploadBase64 and posts message 0 or 1 to UiHandler, which hands the
 * result to H5Interface on the main thread. The back key walks the page history before it closes
 * the activity.
 */
package com.nornedex.infomation.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.AnimationBaseActivity;
import com.nornedex.infomation.activity.views.NewsWebView;
import com.nornedex.infomation.activity.views.exdesign.StatusBarCoordinatorLayout;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.webview.jsinterface.H5Interface;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebViewActivity extends AnimationBaseActivity {
    private String title;
    private String url;
    private NewsWebView webView;
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private String photoPath;
    private H5Interface h5Interface;
    private String uploadBase64;
    StatusBarCoordinatorLayout statusBarLayout;
    protected SwipeBackLayout swipeBackLayout;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so its
     * messages run on that thread's looper; this is how the upload worker thread passes results
     * back to UI code.
     */
    private final UiHandler messageHandler = new UiHandler(this);

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
     * what 0 maps to uploadStar, what 1 maps to uploadErr, and any other value is ignored.
     */
    static class UiHandler extends Handler {
        WeakReference<WebViewActivity> activityRef;

        UiHandler(WebViewActivity activity) {
            activityRef = new WeakReference<WebViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped with no effect.
            WebViewActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    case 0:
                        activity.uploadStar();
                        break;
                    case 1:
                        activity.uploadErr();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Shows the title the page reports; the intent's "title" extra is used only when the reported
     * title is null, so an empty reported title still replaces it.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (null != title) {
                titleBar.setTitle(title);
            } else {
                titleBar.setTitle(WebViewActivity.this.title);
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        setContentView(R.layout.web_view_activity);
        // Either extra may be absent and come back null; url goes to loadUrl unchecked.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initViews();

        // Must follow initViews, because loadContent uses the webView found there.
        loadContent();

    }

    /**
     * The title set here is the one of the page being left, read before navigating;
     * onReceivedTitle replaces it if the engine reports the previous page's title.
     */
    public synchronized void goBack() {
        if (webView != null) {
            String title = webView.getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitle(title);
            }
            webView.goBack();
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }


    private void initViews() {
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        statusBarLayout = (StatusBarCoordinatorLayout) this.findViewById(R.id.mStatusBarCoordinatorLayout);
        titleBar = (TitleBar) findViewById(R.id.setting_web_title_bar);
        progressBar = (ProgressBar) findViewById(R.id.setting_web_progress);
        webView = (NewsWebView) findViewById(R.id.setting_web_view);
        webView.setWebChromeClient(chromeClient);
        // Colour 0 is fully transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0);

        // The left title button closes the activity outright, without walking back through the web
        // history; the right button does nothing.
        titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                WebViewActivity.this.finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }


    private void loadContent() {
        webView.loadUrl(url);
        h5Interface = new H5Interface(this, webView);
        // The page's scripts reach every @JavascriptInterface method of h5Interface through the
        // global object of this name; this activity is passed as the Context that H5Interface
        // casts to Activity.
        webView.addJavascriptInterface(h5Interface, "jalmelio");//Android调用的js的对象名
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in both branches, so the default handling never runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code the launched screen set, not on the request code: 1001 is a
        // photo pick, 1002 login, 1009 phone binding and 1010 sharing, each of which triggers the
        // matching page callback.
        switch (resultCode) {
            case 1001:
                ArrayList<String> photos = data.getStringArrayListExtra("outputList");
                // Exactly one path is accepted; an empty or multi-item list clears photoPath and
                // shows a retry toast.
                if (photos != null && photos.size() == 1) {
                    photoPath = photos.get(0);
                } else {
                    photoPath = null;
                    Toast.makeText(this, "获取图片异常，请重试", Toast.LENGTH_SHORT).show();
                }
                // With photoPath null, uploadPhoto does nothing, so the page gets no filecheck
                // callback in that case.
                uploadPhoto();
                break;
            case 1002:
                h5Interface.loginSuccess();
                break;
            case 1009:
                h5Interface.bindPhoneSuccess();
                break;
            case 1010:
                h5Interface.shareSuccess();
                break;
            default:
                break;
        }
    }


    /**
     * The full bitmap is decoded on the calling thread only to prove the file is a readable,
     * non-empty image; if it is not, the file is deleted and the page gets filecheck(0).
     */
    public void uploadPhoto() {
        if (!TextUtils.isEmpty(photoPath)) {
            try {
                final File headPhoto = new File(photoPath);
                final Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                if (headPhoto.length() > 0 && bitmap != null) {
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                // The suffix check is case-sensitive, so "a.jpg" becomes JPEG
                                // while "a.JPG" or "a.jpeg" become PNG; both use quality 100.
                                if (photoPath.endsWith(".jpg")) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                } else {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                }
                                byte[] buff = out.toByteArray();
                                try {
                                    // If encoding runs out of memory, message 1 is sent and the
                                    // picked file is deleted; on success the file is kept.
                                    uploadBase64 = Base64.encodeToString(buff, Base64.DEFAULT);
                                } catch (OutOfMemoryError e) {
                                    messageHandler.sendEmptyMessage(1);
                                    bitmap.recycle();
                                    new File(photoPath).delete();
                                    return;
                                }
                                // uploadBase64 is written before this message is sent, so
                                // uploadStar on the main thread reads the finished string.
                                messageHandler.sendEmptyMessage(0);
                                bitmap.recycle();
                            }
                        }).start();
                    } catch (OutOfMemoryError e) {
                        deleteTempAndFail();
                    } catch (Exception e) {
                        deleteTempAndFail();
                    }
                } else {
                    deleteTempAndFail();
                }
            } catch (OutOfMemoryError e) {
                deleteTempAndFail();
            } catch (Exception e) {
                deleteTempAndFail();
            }
        }
    }

    /**
     * Deletes the picked image itself, not a copy, and tells the page via filecheck(0); it expects
     * photoPath to be non-empty, which holds inside uploadPhoto.
     */
    private void deleteTempAndFail() {
        File tempFile = new File(photoPath);
        tempFile.delete();
        h5Interface.getImageFail();
    }

    public void uploadStar() {
        h5Interface.setUploadByteArrays(uploadBase64);
    }

    public void uploadErr() {
        h5Interface.getImageFail();
    }

    /**
     * Stops loading, turns off scripts and clears the view before destroy, which is posted so that
     * it runs after work already queued for the view; webView is then nulled so goBack and
     * canGoBack do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            chromeClient = null;

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                    webView = null;
                }
            });
        }
    }
}
