/*
 * Reports system window insets and on-screen keyboard height to a StatusSizeListener.
 * fitSystemWindows hands each new insets rect to setInsets, which adds its change from the
 * previous rect to the running topInset and bottomInset and reports the totals. Adding or removing
 * a child reports the totals again. On the first measure, a global layout listener compares the
 * root view height with the bottom of the visible display frame to detect the keyboard, and saves
 * its height. The context passed to the constructors must be an Activity, since the listener casts
 * it.
 */
package com.nornedex.infomation.activity.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 主要是统计键盘的状态的变化
 */

public class StatusFrameLayout extends FrameLayout implements ViewGroup.OnHierarchyChangeListener {
    StatusSizeListener statusSizeListener;

    public StatusFrameLayout(Context context) {
        super(context);
        init(context);
    }


    public StatusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    Context context;
    /**
     * Copy of the last insets seen. It starts empty, so the first call adds the full insets: a
     * first top of 63 makes topInset 63, and it stays there until a later rect differs.
     */
    protected Rect insets = new Rect();

    void init(Context context) {
        this.context = context;
        setOnHierarchyChangeListener(this);
    }

    public interface StatusSizeListener {
        void onInsetsChanged(int top, int bottom);
        void onKeyboardShown(int offsettop, int size);
        void onKeyboardHidden();
    }


    /**
     * 累加新旧insets的差值,并回调给监听者
     * @param newInsets
     * @param oldInsets
     */
    public void setFrameLayoutChildInsets(Rect newInsets, Rect oldInsets) {
        // Each call adds the difference between new and old. An added or removed child passes the
        // current insets as both, so the totals stay and are only reported again.
        topInset +=  newInsets.top - oldInsets.top;
        bottomInset += newInsets.bottom - oldInsets.bottom;
        if(statusSizeListener != null)
            statusSizeListener.onInsetsChanged(topInset, bottomInset);
    }


    /**
     * 重写fitSystemWindow()这个view的方法的原因
     * 当一个fitsSystemWindow这个属性的view 随着系统UI的显示和隐藏,
     * view也会做出相应的自动调整, 在方法中setFrameLayoutChildInsets这里做一些判断并回调
     * @param insets
     * @return
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        setInsets(insets);
        return super.fitSystemWindows(insets);
    }


    public void setInsets(Rect insets) {
        // The difference must be taken before the copy; with the two lines swapped, every call
        // would add zero.
        setFrameLayoutChildInsets(insets, this.insets);
        this.insets.set(insets);
    }



    @Override
    public void onChildViewAdded(View parent, View child) {
        setFrameLayoutChildInsets(insets, insets);
    }


    @Override
    public void onChildViewRemoved(View parent, View child) {
        setFrameLayoutChildInsets(insets, insets);
    }


    public void setStatusSizeListem(StatusSizeListener statusSizeListener) {
        this.statusSizeListener = statusSizeListener;
        // A listener set late receives the current totals at once, but only if one of them is
        // positive.
        if((topInset > 0 || bottomInset > 0) && statusSizeListener != null)
            statusSizeListener.onInsetsChanged(topInset, bottomInset);

    }

    /***
     * separate from status and navigation
     */

    int topInset = 0;
    int bottomInset = 0;
    /**
     * Last measured gap below the visible frame. Callbacks fire only when it changes, so repeated
     * layouts with the same gap stay silent.
     */
    private int keyboardHeight = 0;
    private boolean globalLayoutListenerAdded = false;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The listener is registered once, on the first measure pass.
        if (!globalLayoutListenerAdded) {
            globalLayoutListenerAdded = true;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取状态栏可以显示可以看到的高度
                int screenHeight = ((Activity)context).getWindow().getDecorView().getRootView().getHeight();
                //获取屏幕的高度
                if (keyboardHeight != screenHeight - r.bottom) {
                    // Example: root height 1920 and visible bottom 1200 give 720, which is at
                    // least 300, so it is saved and onKeyboardShown receives 1920 and 720. Any new
                    // gap under 300, including 0, reports hidden.
                    keyboardHeight = screenHeight - r.bottom;
                    if(keyboardHeight >= 300){
                        SharedPreferences sharedPreferences = context.getSharedPreferences("in_put", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("size", keyboardHeight);
                        // commit writes synchronously, so the save runs inside the layout pass.
                        editor.commit();
                        if(statusSizeListener != null){
                            statusSizeListener.onKeyboardShown(screenHeight, keyboardHeight);
                        }
                    }else if(statusSizeListener != null){
                        statusSizeListener.onKeyboardHidden();
                    }
                }
            }
        });
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
