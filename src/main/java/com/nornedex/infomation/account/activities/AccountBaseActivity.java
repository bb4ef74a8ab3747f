/*
 * Shared base for the account screens. onCreate sets the status bar to dark mode before the
 * parent's onCreate runs, then caches the activity as a context and an AppPreferences instance for
 * the preference helpers. showLoading inflates a new loading view with a spinning image on each
 * call but reuses a single Dialog, so cancelLoading and isShowing act on the dialog that was shown
 * last. Subclasses must call super.onCreate before using the preference helpers, because
 * preferences is null until then.
 */
package com.nornedex.infomation.account.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.AnimationBaseActivity;
import com.nornedex.infomation.activity.views.FrameRootView;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.api.AppPreferences;

public class AccountBaseActivity extends AnimationBaseActivity {

    /**
     * Created on the first showLoading call and kept for the life of the activity; null means no
     * loading dialog has been shown yet.
     */
    private Dialog loadingDialog;

    private Context context;
    private AppPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate, so dark mode is applied before the parent's onCreate
        // runs.
        StatusBarUtils.setStatusBarDarkMode(this, true);
        super.onCreate(savedInstanceState);
        context = this;
        preferences = AppPreferences.getInstance(context);
    }

    public void showLoading() {
        // An empty message leaves the tip text blank, so only the spinning image shows.
        this.showLoading("");
    }

    public void showLoading(String message) {
        View v = LayoutInflater.from(context).inflate(R.layout.mx_account_dialog_loading, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView imageView = (ImageView) v.findViewById(R.id.img);
        TextView tipView = (TextView) v.findViewById(R.id.tipTextView);

        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.mx_account_loading);

        imageView.startAnimation(loadingAnimation);

        tipView.setText(message);

        // Only one dialog exists. A second call replaces its content with the newly inflated view,
        // so the newer message is shown rather than a second dialog.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(context, R.style.loading_dialog);
        }
        // Back can dismiss the dialog, but a touch outside it cannot.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        // The content is the inner dialog_view taken from the inflated tree, not the root v,
        // stretched to the dialog's full size.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        loadingDialog.show();
    }

    public void cancelLoading() {
        // Because isShowing checks for null, calling this before any showLoading does nothing.
        if (isShowing()) {
            loadingDialog.cancel();
        }
    }

    public boolean isShowing() {
        if(loadingDialog != null) {
            return loadingDialog.isShowing();
        }
        return false;
    }

    /**
     * 保存偏好设置
     */
    public void putSaveString(String key, String value) {
        preferences.putString(key, value);
    }

    /**
     * 保存偏好设置
     */
    public void putSaveBoolean(String key, boolean value) {
        preferences.putBoolean(key, value);
    }

    /**
     * 获取偏好设置
     */
    public String getSaveString(String key) {
        // A key that was never saved reads as an empty string.
        return preferences.getString(key, "");
    }

    /**
     * 获取偏好设置
     */
    public boolean getSaveBoolean(String key) {
        // The default is true, so an unset flag reads as enabled; callers that need false must
        // store it first.
        return preferences.getBoolean(key, true);
    }

    public void setStatusBar() {
        // Throws if the view with id swipeBackLayout is missing or is not a FrameRootView, so this
        // may only run after setContentView.
        FrameRootView decorView= (FrameRootView) findViewById(R.id.swipeBackLayout);
        //实现沉浸式状态栏
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

}
