/*
 * Extends ViewPager so that a SwipeTouchListener sees every touch before normal dispatch and a
 * FadeViewpage follows the page changes. Each setCurrentItem call moves the follower first and
 * then this pager. followItem moves only the follower; GalleryTabLayout calls it when a page is
 * selected.
 */
package com.nornedex.infomation.activity.views.fadepage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nornedex.infomation.activity.views.SwipeTouchListener;

public class CustomPager extends ViewPager {

	public CustomPager(Context context) {
		super(context);
	}

	public CustomPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	SwipeTouchListener touchListener;

	public void setSlidingOnTouchListem(SwipeTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// The listener's return value is ignored, so it observes events without stopping them.
		if (touchListener != null)
			touchListener.onTouch(this, ev);

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	FadeViewpage followPager;

	public void setFollowViewPager(FadeViewpage followPager) {
		this.followPager = followPager;
	}


	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {

		if (followPager != null)
			followPager.setCurrentItem(item, true);

		super.setCurrentItem(item, smoothScroll);

	}

	@Override
	public void setCurrentItem(int item) {
		if (followPager != null)
			followPager.setCurrentItem(item, true);
		// This overload always smooth-scrolls this pager.
		super.setCurrentItem(item, true);
	}

	/**
	 * 跟随手势
	 */
	public void followItem(int item) {
		if (followPager != null)
			followPager.setCurrentItem(item, true);
	}
}
