/*
 * A refresh header for the com.scwang.smartrefresh layout: a centred RelativeLayout holding one
 * RefreshGifView inflated from refresh_view. One callback starts the full GIF. Another callback,
 * and a move to the PullDownToRefresh state, switch back to the small image. getView hands the
 * header itself to the layout, and the spinner style is Translate.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nornedex.infomation.R;

public class RefreshClassicsHeader extends RelativeLayout implements com.scwang.smartrefresh.layout.a.g {

    RefreshGifView gifView;

    public RefreshClassicsHeader(Context context) {
        super(context);
        initView(context);
    }

    public RefreshClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        // Inflating against this view with attachToRoot false gives the GIF view RelativeLayout
        // params from its XML, and addView then attaches it. The cast needs refresh_view's root to
        // be a RefreshGifView.
        gifView = (RefreshGifView) LayoutInflater.from(context).inflate(R.layout.refresh_view, this, false);
        addView(gifView);
        setMinimumHeight(com.scwang.smartrefresh.layout.e.c_2.a(90.0F));
    }

    @Override
    public View getView() {
        return this;//真实的视图就是自己
    }

    @Override
    public com.scwang.smartrefresh.layout.b.c_2 getSpinnerStyle() {
        return com.scwang.smartrefresh.layout.b.c_2.Translate;//指定为平移
    }

    @Override
    public void a(float percent, int offset, int headerHeight) {
    }

    @Override
    public void a(float percent, int offset, int headerHeight, int extendHeight) {
    }

    @Override
    public void b(float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void a(com.scwang.smartrefresh.layout.a.i kernel, int headerHeight, int extendHeight) {
    }

    /**
     * Starts the full animated GIF.
     */
    @Override
    public void a(com.scwang.smartrefresh.layout.a.j layout, int headerHeight, int extendHeight) {
        //开始动画
        gifView.loadGif();
    }

    @Override
    public void b(com.scwang.smartrefresh.layout.a.j layout, int headerHeight, int extendHeight) {
    }

    @Override
    public int a(com.scwang.smartrefresh.layout.a.j layout, boolean success) {
        // Every constructor runs initView, so gifView is set before any callback, including those
        // that use it unchecked.
        if(gifView != null) {
            gifView.loadSmallGif();
        }
        return 0;
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(com.scwang.smartrefresh.layout.a.j layout, com.scwang.smartrefresh.layout.b.b_2 oldState,
            com.scwang.smartrefresh.layout.b.b_2 newState) {
        //状态改变时触发
        switch (newState) {
            // Entering PullDownToRefresh from any state resets to the small image. Other new
            // states leave the image as it is.
            case PullDownToRefresh:
                gifView.loadSmallGif();
                break;
            default:
                break;
        }
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

}
