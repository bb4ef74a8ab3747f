package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The "查看更多主题站" row under the topics of the overall search results. Its label comes from
 * its layout (search_overall_item_more_topic); MixedCardAdapter makes the whole row open the
 * topic tab.
 */
public class SearchMoreTopicCardView extends LinearLayout {

    public SearchMoreTopicCardView(Context context) {
        super(context);
    }

    public SearchMoreTopicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchMoreTopicCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
