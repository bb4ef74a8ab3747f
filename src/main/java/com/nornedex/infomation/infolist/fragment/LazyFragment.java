/*
 * Runs a subclass's lazyLoad at most once per created view, only after createView has returned and
 * while the fragment counts as visible. Visibility comes from both setUserVisibleHint and
 * onHiddenChanged, and becoming visible retries the load.
 */
package com.nornedex.infomation.infolist.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {
    /*Fragment是否可见; 如 getUserVisibleHint, 未被隐藏前算可见*/
    private boolean visible = true;
    /*加载状态*/
    private boolean needLoad = true;
    /*是否加载完view*/
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view hierarchy re-arms the load, so a recreated view loads again.
        needLoad = true;
        View v = createView(inflater, container, savedInstanceState);
        viewCreated = true;
        tryLazyLoad();
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onUserVisible();
        } else {
            onUserHidden();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onUserVisible();
        } else {
            onUserHidden();
        }
    }

    protected void onUserVisible() {
        visible = true;
        tryLazyLoad();
    }

    protected void onUserHidden() {
        visible = false;
    }

    protected void tryLazyLoad() {
        // All three must hold; needLoad is cleared first, so later visibility changes do not load
        // again for the same view.
        if (viewCreated && visible && needLoad) {
            needLoad = false;
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Blocks loads between onDestroyView and the next onCreateView.
        viewCreated = false;
    }

    /*子类实现的创建视图方法，由onCreateView()调用*/
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void lazyLoad();


}
