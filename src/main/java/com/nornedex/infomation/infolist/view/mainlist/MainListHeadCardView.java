/*
 * Head card for the hot list that shows the date from bean.tipsBean. When tipsBean is present,
 * tapping the today label calls lazyLoad on the HotListFragment set through setFragment. The
 * fragment is read when the tap happens, not during bind, so setFragment may be called before or
 * after bind. A null tipsBean sets neither the date nor the listener.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.bean.HeadCardBean;
import com.nornedex.infomation.infolist.fragment.HotListFragment;
import com.nornedex.infomation.infolist.view.item.ListItem;

public class MainListHeadCardView extends FrameLayout implements ListItem {


    TextView todayView;
    TextView dateView;
    HotListFragment fragment;

    public MainListHeadCardView(Context context) {
        super(context);
    }

    public MainListHeadCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainListHeadCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dateView = (TextView) findViewById(R.id.tv_date);
        todayView = (TextView) findViewById(R.id.tv_today);

    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {

    }

    @Override
    public void deactivate(View currentView, int position) {

    }

    public void bind(HeadCardBean bean) {
        if (bean.tipsBean != null) {
            dateView.setText(bean.tipsBean.date);
            todayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a fragment, the tap does nothing.
                    if(fragment != null) {
                        fragment.lazyLoad();
                    }
                }
            });
        }

    }

    public void setFragment(HotListFragment fragment) {
        this.fragment = fragment;
    }
}
