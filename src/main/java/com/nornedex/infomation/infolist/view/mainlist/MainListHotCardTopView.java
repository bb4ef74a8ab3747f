/*
 * Compact header for hot cards. It shows the category alias and a formatted creation time and
 * opens the card's topic when tapped. setData stores the bean and calls bind, which can be called
 * again to refresh from the same bean. A tap opens InteractiveTopicActivity when the content type
 * is "interact" and SingleTopicActivity otherwise, passing topicId and topicName.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.activity.InteractiveTopicActivity;
import com.nornedex.infomation.infolist.activity.SingleTopicActivity;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.utils.TimeFormatUtils;

public class MainListHotCardTopView extends RelativeLayout {

    private TextView titleView;
    private TextView timeView;
    private MainListCardBean cardBean;

    public MainListHotCardTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.topic_title);
        timeView = (TextView) findViewById(R.id.topic_time);
    }

    public void setData(MainListCardBean cardBean) {
        this.cardBean = cardBean;
        bind();
    }

    public void bind() {
        // A null alias leaves the title as it was, either the layout's text or the previous card's
        // alias.
        if(cardBean.cateAlias != null){
            titleView.setText(cardBean.cateAlias);
        }
        timeView.setText(TimeFormatUtils.formatTime(cardBean.ctime));

        // The listener reads cardBean when the tap happens, so it follows the bean from the latest
        // setData.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isInteractiveTopic = cardBean.content != null && cardBean.content.type != null && cardBean.content.type.equals("interact");
                Class<?> clazz = isInteractiveTopic ? InteractiveTopicActivity.class : SingleTopicActivity.class;
                Intent intent = new Intent(getContext(), clazz);
                intent.putExtra("topicId", cardBean.topicId);
                intent.putExtra("topicName", cardBean.topicName);
                getContext().startActivity(intent);
            }
        });
    }
}
