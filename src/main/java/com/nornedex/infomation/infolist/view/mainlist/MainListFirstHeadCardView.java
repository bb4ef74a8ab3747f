/*
 * Shows a headline and a date from bean.tipsBean. When the headline template contains %d, the
 * number is formatted into it and its digits are drawn at 38sp inside a SpannableString. A null
 * tipsBean leaves both views unchanged.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.bean.FirstHeadCardBean;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.utils.DisplayUtils;

public class MainListFirstHeadCardView extends LinearLayout implements ListItem {


    TextView titleView;
    TextView dateView;

    public MainListFirstHeadCardView(Context context) {
        super(context);
    }

    public MainListFirstHeadCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainListFirstHeadCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.tv_title);
        dateView = (TextView) findViewById(R.id.tv_date);

    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {

    }

    @Override
    public void deactivate(View currentView, int position) {

    }

    public void bind(FirstHeadCardBean bean) {
        if (bean.tipsBean != null) {
            // 标题含有 %d 时填入数字并放大显示
            if(bean.tipsBean.text != null && bean.tipsBean.text.contains("%d")) {
                // The number is formatted into the whole template here. Further down, only the
                // part before %d is formatted, to find where the number starts.
                String text = String.format(bean.tipsBean.text, bean.tipsBean.num);
                SpannableString spannableString = new SpannableString(text);

                // 数字的文本形式
                String search = bean.tipsBean.num + "";
                // 查找数字在标题中的位置
                int start = String.format(bean.tipsBean.text.substring(0, bean.tipsBean.text.indexOf("%d"))).length();
                // The position comes from the formatted text before the placeholder, so digits that
                // already occur earlier in the text are not mistaken for the inserted number.
                int end = start + search.length();
                if (start >= end || start < 0) {
                    // 找不到数字时显示原文
                    titleView.setText(bean.tipsBean.text);
                } else {
                    // AbsoluteSizeSpan's int constructor takes pixels, so the 38sp size is
                    // converted to pixels first.
                    spannableString.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(38f)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleView.setText(spannableString);
                }
            }else {
                titleView.setText(bean.tipsBean.text);
            }

            dateView.setText(bean.tipsBean.date);
        }

    }
}
