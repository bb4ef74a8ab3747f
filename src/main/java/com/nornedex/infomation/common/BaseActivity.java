/*
 * Base screen class that gives subclasses toast and URI navigation helpers, a guard that runs work
 * only after optional login and network checks, and switching between a content view and a
 * NetErrAndLoadView. Subclasses first call bindErrorView and bindContentView, and both register
 * this activity as the child listener of the bound view. onEvent returns early until both views
 * are set. Event codes then pick which of the two views is visible, and the loading code is also
 * forwarded to the content handler through onParentEvent.
 */
package com.nornedex.infomation.common;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.nornedex.infomation.activity.AnimationBaseActivity;
import com.nornedex.infomation.net.api.ApiException;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.user.ui.NetErrAndLoadView;
import com.nornedex.infomation.user.ui.ViewEvents;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.NetworkUtils;
import com.nornedex.infomation.utils.ToastUtils;

public class BaseActivity extends AnimationBaseActivity implements ViewEvents.ParentEventListener, ViewEvents.ChildEventListener {

    private View contentView;
    private NetErrAndLoadView errorView;
    /**
     * Holds the handler passed to bindContentView; loading events are forwarded to it through
     * onParentEvent.
     */
    private ViewEvents.ParentEventListener childView;
    /**
     * Listener stored through setOnChildViewListener.
     */
    private ViewEvents.ChildEventListener parentListener;

    public void toast(String content) {
        ToastUtils.showToast(content);
    }

    public void navigation(Uri uri) {
        navigation(uri, "", "");
    }


    public void navigation(Uri uri, String key) {
        navigation(uri, key, "");
    }

    public void navigation(Uri uri, String key, String value) {
        // Null URIs and clicks rejected by ClickThrottle end here silently, so rapid repeated taps
        // do nothing beyond what the throttle allows.
        if (uri == null || !ClickThrottle.isClickAllowed()) {
            return;
        }

        String path = uri.getPath();
        String scheme = uri.getScheme();

        if (!TextUtils.isEmpty(path) && path.length() >= 1) {
            // Strips the leading slash, so a path of "/video/12" gives "video/12"; any non-empty
            // path then shows the unknown-path toast.
            String pathUri = path.substring(1);
            toast("未知跳转路径");
        }
    }

    public void onJumpToVideoDetail() {

    }

    public void navigationTargetPOJO(JumpTarget target) {
    }

    /**
     * 检查 用户登录状态和网络情况
     *
     * @param work
     * @param checkMask 1 检查网络 / 2 检查登录
     */
    public void safeRun(Runnable work, int checkMask, String useLogin) {

        // Login is checked before network, so with checkMask 3 a logged-out user gets the login
        // screen even when offline; work runs only if every requested check passes.
        if (isNeedCheck(checkMask, 2)) {
            if (!UserUtils.isLogin()) {
                UserUtils.openLogin(this, useLogin);
                return;
            }
        }

        if (isNeedCheck(checkMask, 1)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                toast("连不上网络哦，请检查网络设置");
                return;
            }
        }

        work.run();
    }

    public boolean isNeedCheck(int checkStatus, int checkStatusMask) {
        // True only when every bit of checkStatusMask is set in checkStatus: isNeedCheck(3, 2)
        // computes 3 & 2 = 2 and returns true, while isNeedCheck(1, 2) computes 0 and returns
        // false.
        if ((checkStatus & checkStatusMask) == checkStatusMask) {
            return true;
        }

        return false;
    }

    /**
     * Must be called before onEvent does anything; the error view reports back to this activity as
     * its child listener.
     */
    protected void bindErrorView(NetErrAndLoadView errorView) {
        this.errorView = errorView;
        this.errorView.setOnChildViewListener(this);
    }

    protected void bindContentView(View contentView, ViewEvents.ParentEventListener handler) {
        this.contentView = contentView;
        this.childView = handler;
        // handler must be non-null, since it is dereferenced here straight away.
        childView.setOnChildViewListener(this);
    }


    @Override
    public void setOnChildViewListener(ViewEvents.ChildEventListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onParentEvent(int event) {

    }

    @Override
    public void onEvent(int eventType) {
        onEvent(eventType, null);
    }

    public void onEvent(int eventType, Object object) {
        // Nothing happens until both bind methods have run, and that includes case 5, which
        // touches neither view.
        if (contentView == null || errorView == null) {
            return;
        }
        switch (eventType) {
            // loading
            case 0: {
                errorView.showLoading("数据加载中");
                contentView.setVisibility(View.GONE);
                childView.onParentEvent(0);
                break;
            }
            // content
            case 1: {
                errorView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                break;
            }
            // network error
            case 2: {
                String message = "网络出问题啦/(ㄒoㄒ)/~~";
                // Only codes 403 and 204 surface the exception's own message; any other
                // ApiException or object keeps the generic text, so code 500 shows the default
                // message.
                if (object != null && object instanceof ApiException) {
                    ApiException apiException = (ApiException) object;
                    if (apiException.getCode() == 403 || apiException.getCode() == 204) {
                        message = apiException.getMessage();
                    }
                }
                errorView.setVisibility(View.VISIBLE);
                errorView.showNetworkError(message);
                contentView.setVisibility(View.GONE);
                break;
            }
            // api error
            case 3: {
                contentView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                String message;
                // Any Throwable is wrapped in a new ApiException built with this activity to
                // produce the shown text; other objects, including null, fall back to the generic
                // message.
                if (object instanceof Throwable) {
                    message = new ApiException((Throwable) object, this).getMessage();
                } else {
                    message = "网络出问题啦/(ㄒoㄒ)/~~";
                }

                errorView.showNetworkError(message);
                break;
            }
            // message given by the caller
            case 4: {
                errorView.setVisibility(View.VISIBLE);
                // object must be a String or null here; any other type throws ClassCastException
                // at this cast.
                errorView.showNetworkError((String)object);
                contentView.setVisibility(View.GONE);
                break;
            }
            // jump to the home page
            case 5:
                // Broadcasts the home page switch with index 1 and leaves both views as they are.
                Intent intent = new Intent("action_home_change_page");
                intent.putExtra("index", 1);
                sendBroadcast(intent);
                break;
            // empty topic
            case 6:
            {
                errorView.setVisibility(View.VISIBLE);
                errorView.showEmptyTopic();
                contentView.setVisibility(View.GONE);
                break;
            }

        }
    }
}
