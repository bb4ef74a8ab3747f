/*
 * Ignores any requested duration and runs every scroll over its fixed 1000 ms, so each scroll it
 * drives takes the same time.
 */
package com.nornedex.infomation.activity.views.fadepage;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

	// -- ms
	private int duration = 1 * 1000;

	public FixedDurationScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}
}
