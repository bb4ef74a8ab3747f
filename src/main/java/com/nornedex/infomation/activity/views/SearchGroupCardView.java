/*
 * The header row of a search result group, showing the group's icon resource and title. The
 * children are found in onFinishInflate, so setData must come after inflation. divideLine is
 * looked up but setData leaves it alone.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.bean.SearchGroupBean;

public class SearchGroupCardView extends LinearLayout {

    public SearchGroupCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView groupIcon;
    private TextView groupTitle;
    private View divideLine;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        groupIcon = (ImageView) findViewById(R.id.group_icon);
        groupTitle = (TextView) findViewById(R.id.group_title);
        divideLine = findViewById(R.id.divide_line);
    }

    public void setData(SearchGroupBean bean) {
        groupIcon.setImageResource(bean.icon);
        groupTitle.setText(bean.title);
    }
}
