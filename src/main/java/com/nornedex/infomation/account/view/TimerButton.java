package com.nornedex.infomation.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "get verify code" button. startCountdown disables it for 60 seconds and shows the seconds
 * left; when they run out, or on resetCountdown, it is enabled again with its own text.
 */
public class TimerButton extends Button {

	private static final int COUNTDOWN_SECONDS = 60;

	private CharSequence idleText;
	private int secondsLeft = 0;
	private boolean counting = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			secondsLeft--;
			if (secondsLeft <= 0) {
				resetCountdown();
			} else {
				showSecondsLeft();
				postDelayed(this, 1000);
			}
		}
	};

	public TimerButton(Context context) {
		super(context);
	}

	public TimerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Starts (or restarts) the 60-second countdown; the button takes no clicks until it ends.
	 */
	public void startCountdown() {
		if (!counting) {
			idleText = getText();
		}
		removeCallbacks(tick);
		counting = true;
		secondsLeft = COUNTDOWN_SECONDS;
		setEnabled(false);
		showSecondsLeft();
		postDelayed(tick, 1000);
	}

	/**
	 * Stops the countdown and makes the button usable again with its original text.
	 */
	public void resetCountdown() {
		removeCallbacks(tick);
		if (counting) {
			counting = false;
			setText(idleText);
		}
		secondsLeft = 0;
		setEnabled(true);
	}

	private void showSecondsLeft() {
		setText(secondsLeft + "秒后重新获取");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A countdown paused by a detach carries on.
		if (counting) {
			removeCallbacks(tick);
			postDelayed(tick, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(tick);
	}
}
