/*
 * Places a coloured view over the status bar area when the window draws under a translucent status
 * bar. The constructor decides translucency from the theme attribute and from the window flag.
 * Only when translucency is set does it add the view to the decor view, sized to the status bar
 * height. The setters act on that view only when translucent is set, so on older systems or opaque
 * bars they do nothing.
 */
package com.nornedex.infomation.activity.views.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 在半透明状态栏下方添加着色视图
 */
public class StatusBarTint {

    /**
     * Created only when translucent is true, and null otherwise, which is why both setters check
     * translucent first.
     */
    private View tintView;
    private boolean tintVisible;
    private boolean translucent;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public StatusBarTint(Activity activity) {
        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Either this theme attribute or the window flag read below is enough to mark the bar
            // translucent.
            TypedArray a = activity.obtainStyledAttributes(new int[] { android.R.attr.windowTranslucentStatus });

            try {
                this.translucent = a.getBoolean(0, false);
            } finally {
                // Recycled in finally so the array is released even if reading fails.
                a.recycle();
            }

            int ver = window.getAttributes().flags;
            if ((ver & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                translucent = true;
            }
        }
        if (translucent) {
            this.addTintView(activity, decorView);
        }

    }

    private void addTintView(Activity activity, ViewGroup decorView) {
        this.tintView = new View(activity);
        // Height comes from the platform status_bar_height dimension, or 0 if that resource is
        // absent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, this.getStatusBarHeight(activity));
        params.gravity = 48;
        this.tintView.setLayoutParams(params);
        this.tintView.setBackgroundColor(-1728053248);
        this.tintView.setVisibility(8);
        // Added after the content, so within the decor view it draws on top of what lies beneath
        // the status bar.
        decorView.addView(this.tintView);
    }

    private int getStatusBarHeight(Activity activity) {
        int result = 0;
        // getIdentifier returns 0 when the name is not found, and the check below then leaves the
        // height at 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * The flag is recorded even when there is no tint view to show or hide.
     */
    public void setTintVisible(boolean on) {
        this.tintVisible = on;
        if (this.translucent) {
            this.tintView.setVisibility(on ? View.VISIBLE : View.GONE);
        }

    }

    public void setTintColor(int color) {
        if (this.translucent) {
            this.tintView.setBackgroundColor(color);
        }
    }

}
