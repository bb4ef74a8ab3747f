/*
 * Verification-code input with a countdown send button. A tap on the button passes through
 * isFastClick and then runs requestVerifyCode. That method takes the phone from the linked
 * MxEditTextAccount if one was set, otherwise from setPhone, checks it, starts the countdown and
 * calls MxAccountClient.sendVerifyCode for the scene chosen by the XML type attribute. A failed
 * request resets the countdown; a successful one saves the number under "mAccount" in shared
 * preferences. The isPhone flag, set through setVerifyCodeWay, decides whether the number is
 * checked as a phone and is sent with the request.
 */
package com.nornedex.infomation.account.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.api.AppPreferences;
import com.jalmelio.account.MxAccountClient;
import com.jalmelio.account.entity.type.ScenesType;
import com.jalmelio.account.listener.AccountListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MxEditTextVerifyCode extends RelativeLayout implements View.OnClickListener {

	private MxEditText codeEdit;
	private TimerButton sendButton;
	private String hint = "", phone;
	private Context context;
	private ScenesType scenesType;
	private MxEditTextAccount accountEdit;
	private boolean isPhone = true;

	public MxEditTextVerifyCode(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
		hint = typedArray.getString(0);
		// The type attribute defaults to 0 (register) when absent. Values 0 to 3 map to scenes;
		// any other value leaves scenesType null.
		int type = typedArray.getInteger(1, 0);
		typedArray.recycle();

		switch (type) {
		case 0:
			scenesType = ScenesType.TYPE_REGISTER;
			break;
		case 1:
			scenesType = ScenesType.TYPE_BIND;
			break;
		case 2:
			scenesType = ScenesType.TYPE_RESET_PASSWORD;
			break;
		case 3:
			scenesType = ScenesType.TYPE_OTHER;
			break;

		default:
			break;
		}
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.mx_account_edit_text_verify_code, this);
		codeEdit = (MxEditText) findViewById(R.id.edt_verify_code);
		sendButton = (TimerButton) findViewById(R.id.btn_send_verifycode);

		codeEdit.setHint(hint);
		codeEdit.setLines(1);
		codeEdit.setMaxLines(1);
		sendButton.setOnClickListener(this);
	}

	public MxEditTextVerifyCode(Context context) {
		this(context, null);
	}

	public String getText() {
		return codeEdit.getText().toString().trim();
	}

	public void shake() {
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.mx_account_shake);
		startAnimation(shake);
	}

	public void setHint(String hint) {
		this.hint = hint;
		codeEdit.setHint(hint);
	}

	public void setText(String code) {
		codeEdit.setText(code);
	}

	public void resetSendButton() {
		sendButton.resetCountdown();
		codeEdit.setText("");
	}

	public void setVerifyCodeWay(boolean isPhone) {
		this.isPhone = isPhone;
		// Also stores the choice under "isPhone" in AppPreferences, so it outlasts this view.
		AppPreferences.getInstance(context).putBoolean("isPhone", isPhone);
	}

	public void setAccountEdit(MxEditTextAccount edit) {
		this.accountEdit = edit;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Starts at zero, so the first tap is always accepted.
	 */
	private long lastClickTime;

	public boolean isFastClick() {
		boolean flag;
		long curClickTime = System.currentTimeMillis();
		// A tap within 500 ms of the last accepted tap is rejected and does not update
		// lastClickTime, so the window counts from accepted taps: after a tap accepted at 1000, a
		// tap at 1300 is ignored and one at 1600 passes. If the clock went backwards the gap is
		// negative, and the tap is accepted.
		if ((curClickTime - lastClickTime) > 0 && (curClickTime - lastClickTime) < 500) {
			flag = true;
		} else {
			lastClickTime = curClickTime;
			flag = false;
		}
		return flag;
	}

	@Override
	public void onClick(View view) {
		// 防止快速点击造成timer重复执行
		if (isFastClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.btn_send_verifycode:
			requestVerifyCode();
			break;
		default:
			break;
		}
	}

	private void requestVerifyCode() {
		if (accountEdit != null) {
			// The linked field takes precedence over a number given by setPhone and replaces it on
			// every request.
			phone = accountEdit.getText().trim();
		}
		if (TextUtils.isEmpty(phone)) {
			sendButton.resetCountdown();
			Toast.makeText(context, getResources().getString(R.string.mx_account_hint_phone), Toast.LENGTH_SHORT)
					.show();
		} else {
			// With isPhone false the format check is skipped, so any non-empty value is sent.
			if (!isValidPhone(phone) && isPhone) {
				sendButton.resetCountdown();
				Toast.makeText(context, getResources().getString(R.string.mx_account_invalid_phonenum),
						Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the request returns; onFail resets it so the user
				// can retry at once.
				sendButton.startCountdown();
				getVerifyCode();
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		// The view's context is cast to Activity for the client, so this view has to be inflated
		// with an Activity context.
		MxAccountClient mxAccountClient = new MxAccountClient((Activity) context);
		mxAccountClient.sendVerifyCode(phone, isPhone, scenesType, new AccountListener() {

			@Override
			public void onSuccess(Object obj) {
				Toast.makeText(context, getResources().getString(R.string.mx_account_send_success), Toast.LENGTH_SHORT)
						.show();
				// 存储账户
				SharedPreferences preferences = context.getSharedPreferences("mx_account_sp_page",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				// Written under "mAccount" in "mx_account_sp_page"; ResetPhoneActivity passes this
				// key to getSaveString to prefill its phone field.
				edit.putString("mAccount", phone);
				edit.apply();
			}

			@Override
			public void onFail(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				sendButton.resetCountdown();
			}
		});
	}

	/**
	 * 验证手机号
	 */
	public static boolean isValidPhone(String phone) {
		// Matches 11 digits starting with 1: "13800138000" passes, while "1380013800" (10 digits)
		// and "23800138000" fail.
		String regExp = "^1[0-9]{10}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phone);
		return m.matches();
	}
}
