/*
 * Last card of the main list. It shows a countdown to the next 10:00 or 16:00, a button that opens
 * the topics page, and a button that loads data through the hosting MainListActivity.
 * refreshVisibility shows and starts the countdown only when the activity's getIsFirstOnLastPage
 * returns true; otherwise it hides that row. When the countdown ends, the card calls
 * initData(true) on the activity. The Context is cast to MainListActivity, BaseActivity and
 * Activity, so any other host throws ClassCastException.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.TopicsPageActivity;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.infolist.activity.BaseActivity;
import com.nornedex.infomation.infolist.activity.MainListActivity;
import com.nornedex.infomation.user.ui.NetErrAndLoadView;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.Calendar;

public class MainListLastCardView extends RelativeLayout implements View.OnClickListener, CountDownView.OnCountDownEndListener, CardLifecycle {

    private TextView nextText;
    private TextView descText;
    private CountDownView countDownView;
    private TextView titleText;
    private NetErrAndLoadView errorView;
    private ImageView topImage;
    private TextView lastButton;

    public MainListLastCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nextText = (TextView) findViewById(R.id.text_time_next);
        descText = (TextView) findViewById(R.id.text_time_desc);
        countDownView = (CountDownView) findViewById(R.id.time_count_down);
        titleText = (TextView) findViewById(R.id.text_title);
        lastButton = (TextView) findViewById(R.id.btn_last);
        topImage = (ImageView) findViewById(R.id.img_top);
        errorView = (NetErrAndLoadView) findViewById(R.id.netErrAndLoad);

        findViewById(R.id.btn_site).setOnClickListener(this);
        lastButton.setOnClickListener(this);
        // Registering this card means the countdown's end triggers onCountDownEnd.
        countDownView.setOnCountDownEndListener(this);
    }

    @Override
    public void resumeCard() {}

    /**
     * Only removes pending ticks. Ticking resumes only through a new startCountDown, which
     * refreshVisibility issues.
     */
    @Override
    public void stopCountDown() {countDownView.stopCountDown();}

    @Override
    public void releaseCard() {}

    @Override
    public void refreshVisibility() {
        if (((MainListActivity)getContext()).getIsFirstOnLastPage()) {
            nextText.setVisibility(VISIBLE);
            descText.setVisibility(VISIBLE);
            countDownView.setVisibility(VISIBLE);
            // Each refresh recomputes the target and restarts ticking. Earlier ticks are dropped,
            // so repeated refreshes do not stack.
            countDownView.startCountDown(getNextPushTime());

            // This event is sent on every refresh while the condition holds, not just once.
            MxStatisticsAgent.onEvent("CountDownCard_Browse_PPC_YZY");
        } else {
            nextText.setVisibility(INVISIBLE);
            descText.setVisibility(INVISIBLE);
            countDownView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Picks 10:00 today for hours 0–9, 16:00 today for hours 10–15, and 10:00 tomorrow for hours
     * 16–23. For example, 14:30 gives 16:00 today and 17:05 gives 10:00 the next day. It also
     * writes the matching label into nextText, so it must run after inflation.
     */
    private long getNextPushTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(MyApplication.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // isEven is true outside the 10–15 hour range.
        boolean isEven = !(hour >= 10 && hour <= 15);
        if (isEven) {
            nextText.setText("早课间 10:00");
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            if ((hour > 15)) {
                // After 15:59, today's 10:00 has passed, so the day moves forward. Adding to
                // DAY_OF_YEAR carries over month and year ends.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        } else {
            nextText.setText("晚课间 16:00");
            calendar.set(Calendar.HOUR_OF_DAY, 16);
        }
        // Zeroing the smaller fields makes the target land exactly on the hour.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * setActive(true) runs on every click, before the id is checked.
     */
    @Override
    public void onClick(View view) {
        ((BaseActivity) getContext()).setActive(true);
        switch (view.getId()) {
            case R.id.btn_site:
                // Opens TopicsPageActivity, and the following call turns off the transition
                // animation.
                getContext().startActivity(new Intent(getContext(), TopicsPageActivity.class));
                ((Activity) getContext()).overridePendingTransition(0, 0);
                MxStatisticsAgent.onEvent("TransitCard_GoTheme_Click_PPC_YZY");
                break;
            case R.id.btn_last:
                // Hides the countdown row, illustration and title, and shows the loading view
                // while initData(false, callback) runs.
                nextText.setVisibility(INVISIBLE);
                descText.setVisibility(INVISIBLE);
                countDownView.setVisibility(INVISIBLE);
                topImage.setVisibility(INVISIBLE);
                titleText.setVisibility(INVISIBLE);
                errorView.setVisibility(VISIBLE);
                errorView.showLoading("数据加载中");
                ((MainListActivity) getContext()).initData(false, new MainListActivity.LoadCallback() {
                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onLoadSuccess() {
                        // 加载成功后恢复标题和顶部插画
                        titleText.setVisibility(VISIBLE);
                        topImage.setVisibility(VISIBLE);
                        // The countdown row stays hidden after success; it comes back only through
                        // refreshVisibility.
                        errorView.setVisibility(INVISIBLE);
                        lastButton.setText("查看上一次");
                    }

                    @Override
                    public void onError(String errMsg) {
                        // On failure the title and image stay hidden and the error view shows the
                        // message. The relabelled button still runs this same branch, so pressing
                        // it calls initData again.
                        errorView.showNetworkError(errMsg);
                        // 加载失败后修改按钮文本
                        lastButton.setText("重试");
                    }

                    @Override
                    public void onNoMore() {
                        // Only a toast is shown; the views keep the state set before loading.
                        Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    }
                });
                MxStatisticsAgent.onEvent("TransitCard_GoNext_Click_PPC_YZY");
                break;
            default:
                break;
        }
    }

    /**
     * When the end time is reached, asks the activity to load with true and passes no callback.
     */
    @Override
    public void onCountDownEnd() {
        ((MainListActivity)getContext()).initData(true);
    }

    @Override
    public void pauseCountDown() {
        countDownView.stopCountDown();
    }
}
