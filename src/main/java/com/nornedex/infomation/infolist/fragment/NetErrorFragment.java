/*
 * Switches a page between its content view and a NetErrAndLoadView according to integer event
 * codes. inflateContent finds both views by id and registers this fragment as child listener of
 * the error view and of the content host, so their events reach onEvent and then onStateChanged
 * with no data. The host is the content view itself when it implements ParentEventListener,
 * otherwise this fragment, whose onParentEvent ignores events.
 */
package com.nornedex.infomation.infolist.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.R;
import com.nornedex.infomation.net.api.ApiException;
import com.nornedex.infomation.user.ui.NetErrAndLoadView;
import com.nornedex.infomation.user.ui.ViewEvents.ChildEventListener;
import com.nornedex.infomation.user.ui.ViewEvents.ParentEventListener;

public class NetErrorFragment extends DurationTrackingFragment implements ParentEventListener, ChildEventListener {
    private NetErrAndLoadView netErrView; //网络错误界面
    private View contentView; //要显示的内容
    private ParentEventListener contentHost;
    private ChildEventListener childViewListener;
    public String message;

    /*设置网络错误界面*/
    protected void setNetErrView(NetErrAndLoadView netErrView) {
        this.netErrView = netErrView;
        // Registering here routes the error view's events into onEvent.
        netErrView.setOnChildViewListener(this);
    }

    /*把要显示的内容绑定到fragment*/
    protected void bindContent(View contentView, ParentEventListener host) {
        this.contentView = contentView;
        contentHost = host;
        // The host also gets this fragment as its child listener, so changes the host reports
        // arrive in onEvent.
        contentHost.setOnChildViewListener(this);
    }

    @Override
    public void setOnChildViewListener(ChildEventListener listener) {
        childViewListener = listener;
    }

    @Override
    public void onParentEvent(int event) {

    }

    /*内容变化事件处理*/
    @Override
    public void onEvent(int event) {
        // Events from views carry no data, so code 2 shows the default network error text and code
        // 3 the fixed fallback text.
        onStateChanged(event, null);
    }

    /*内容变化事件处理*/
    public void onStateChanged(int event, Object data) {
        // Does nothing until both views are bound, and codes outside 0-6 are ignored; code 0 shows
        // loading and passes event 0 on to the host.
        if (contentView != null && netErrView != null) {
            String message;
            switch (event) {
                case 0:
                    showLoading();
                    contentHost.onParentEvent(0);
                    break;
                case 1:
                    // Code 1: the content is ready, so the error view hides and the content shows.
                    netErrView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Code 2: shows the error view with the network_err string, unless an
                    // ApiException with code 403 or 204 supplies its own message.
                    String defaultMessage;
                    defaultMessage = getString(R.string.network_err);
                    if (data != null && data instanceof ApiException) {
                        int code = ((ApiException) data).getCode();
                        if (code == 403 || code == 204) {
                            defaultMessage = ((ApiException) data).getMessage();
                        }
                    }
                    netErrView.setVisibility(View.VISIBLE);
                    netErrView.showNetworkError(defaultMessage);
                    contentView.setVisibility(View.GONE);
                    break;
                case 3:
                    // Code 3: a Throwable is turned into a message through ApiException with the
                    // context; any other data gives the fixed text.
                    contentView.setVisibility(View.GONE);
                    netErrView.setVisibility(View.VISIBLE);
                    if (data instanceof Throwable) {
                        message = new ApiException((Throwable) data, getContext()).getMessage();
                    } else {
                        message = "网络错误";
                    }
                    netErrView.showNetworkError(message);
                    break;
                case 4:
                    // Code 4: data must be a String or null, since it is cast directly and shown
                    // as the error text.
                    netErrView.setVisibility(View.VISIBLE);
                    netErrView.showNetworkError((String)data);
                    contentView.setVisibility(View.GONE);
                    break;
                case 5:
                    // Code 5 changes no view; it only broadcasts "action_home_change_page" with
                    // index 1.
                    Intent intent = new Intent("action_home_change_page");
                    intent.putExtra("index", 1);
                    getContext().sendBroadcast(intent);
                    break;
                case 6:
                    // Code 6 shows the empty-topic state in place of the content.
                    netErrView.setVisibility(View.VISIBLE);
                    netErrView.showEmptyTopic();
                    contentView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /*加载中状态*/
    public void showLoading() {
        // Also requires contentHost, which bindContent sets together with contentView.
        if (netErrView != null && contentView != null && contentHost != null) {
            netErrView.setVisibility(View.VISIBLE);
            netErrView.showLoading("主题加载中");
            contentView.setVisibility(View.GONE);
        }
    }

    /*加载视图布局,
    R.id.netErrAndLoad 为网络错误页面ID，
    R.id.mainView为页面实际内容ID，
    把netErrAndLoad和mainView绑定到Fragment*/
    protected View inflateContent(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(layoutId, container, false);
        // Both ids are optional; if either view is missing its binding is skipped and
        // onStateChanged does nothing.
        View errView = v.findViewById(R.id.netErrAndLoad);
        if (errView != null && errView instanceof NetErrAndLoadView) {
            setNetErrView((NetErrAndLoadView) errView);
        }
        View mainView = v.findViewById(R.id.mainView);
        if (mainView != null) {
            if (mainView instanceof ParentEventListener) {
                bindContent(mainView, (ParentEventListener) mainView);
            } else {
                bindContent(mainView, this);
            }
        }
        return v;
    }

    /**
     * A no-op; this fragment defers no loading of its own.
     */
    public void lazyLoad() {
    }


}
