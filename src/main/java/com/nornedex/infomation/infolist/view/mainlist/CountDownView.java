/*
 * Shows the time left until an end time as hour, minute and second text, and updates it once a
 * second. startCountDown stores the end time and posts message 1. The handler then updates the
 * text and reposts itself after 1000 ms until MyApplication.currentTimeMillis() reaches the end
 * time, and then it calls the end listener. stopCountDown removes any pending tick. The three text
 * views are looked up in onFinishInflate, so ticks can only run after inflation finishes.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.application.MyApplication;

public class CountDownView extends LinearLayout {

    private long remainingTime;

    private long endTime;

    private Handler handler;

    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    private OnCountDownEndListener endListener;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public void setOnCountDownEndListener(OnCountDownEndListener listener) {
        endListener = listener;
    }

    private void initHandler() {
        // A Handler built without a Looper binds to the looper of the thread that creates the
        // view, so ticks run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        updateTime();
                        // The check comes after updateTime, so the last tick shows 00:00:00 before
                        // the listener fires.
                        if (MyApplication.currentTimeMillis() < endTime) {
                            handler.sendEmptyMessageDelayed(1, 1000);
                        } else {
                            if (endListener != null) {
                                endListener.onCountDownEnd();
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hourView = (TextView) findViewById(R.id.text_time_hour);
        minuteView = (TextView) findViewById(R.id.text_time_minute);
        secondView = (TextView) findViewById(R.id.text_time_second);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/mainlist_last_card_time.otf");
        // The bundled font goes only to direct TextView children; nested views are not reached.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public void startCountDown(long endTime) {
        this.endTime = endTime;
        // Queued ticks are removed first, so restarting never leaves two tick chains running.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    public void stopCountDown() {
        handler.removeMessages(1);
    }

    public void updateTime() {
        remainingTime = endTime - MyApplication.currentTimeMillis();
        // Negative remainders are clamped to zero, and integer division drops leftover
        // milliseconds. For example, 3,725,900 ms gives 3725 s, which splits into 1 h, 2 min and 5
        // s, shown as 01:02:05. Hours are not capped at 24.
        long remainingSeconds = Math.max(remainingTime, 0L) / 1000L;
        long hour = remainingSeconds / 3600;
        long minute = remainingSeconds % 3600 / 60;
        long second = remainingSeconds % 3600 % 60;

        hourView.setText(formatTime(hour));
        minuteView.setText(formatTime(minute));
        secondView.setText(formatTime(second));
    }

    /**
     * Pads single digits with a leading zero, so 5 gives "05" and 12 gives "12". Values of 100 or
     * more keep all their digits.
     */
    private String formatTime(long time) {
        if (time == 0) {
            return "00";
        } else if (time < 10) {
            return "0" + time;
        } else {
            return time + "";
        }
    }

    public interface OnCountDownEndListener {
        void onCountDownEnd();
    }

}
