/*
 * Shows a splash screen, then opens HomeActivity, either at once on first run or after SPLASH_TIME
 * one-second ticks. If the launch Intent has a data URI, its "url" query parameter is routed
 * through UriRouter, or else the URI is opened in MessageDetailActivity, and the splash then
 * finishes.
 */
package com.nornedex.infomation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.nornedex.infomation.R;
import com.nornedex.infomation.home.activity.HomeActivity;
import com.nornedex.infomation.utils.SettingsPrefs;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

public class SplashActivity extends Activity {

    public static final int SPLASH_TIME = 2;
    Handler handler = new Handler();
    /**
     * Remaining ticks in seconds; the runnable counts it down.
     */
    int countdown = SPLASH_TIME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MxStatisticsAgent.onEvent("Kejian_Enter_PPC_YZY");

        if (SettingsPrefs.isFirstRun(getApplicationContext())) {
            navigateToHome();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With SPLASH_TIME 2: the first tick at 1 s decrements 2 to 1 and posts again,
                    // and the second tick at 2 s sees 1 and navigates.
                    if (countdown <= 1) {
                        navigateToHome();
                    } else {
                        countdown--;
                        handler.postDelayed(this, 1000L);
                    }
                }
            }, 1000L);
        }
    }

    private void navigateToHome() {
        startActivity(new Intent(this, HomeActivity.class));
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        // Home is started first, so the deep-link target opens on top of it.
        if (intent.getData() != null) {
            String url = intent.getData().getQueryParameter("url");
            if (url != null) {
                UriRouter.openUri(this, url);
            } else {
                Intent detailActivity = new Intent(this, MessageDetailActivity.class);
                detailActivity.setData(intent.getData());
                startActivity(detailActivity);
                overridePendingTransition(0, 0);
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed, so the splash cannot be skipped or left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped, so navigateToHome cannot run after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
