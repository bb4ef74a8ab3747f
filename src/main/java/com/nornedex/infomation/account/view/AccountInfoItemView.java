/*
 * Custom row that shows a title and a message, either of which can be set from XML attributes.
 * setMessageString replaces the message at runtime, showing the fixed text "未绑定" when the value is
 * empty and optionally masking the middle digits.
 */
package com.nornedex.infomation.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;

/**
 * 账户信息项
 */
public class AccountInfoItemView extends RelativeLayout {
	private Context context;
	private TextView titleView, messageView;
	private String titleText = "", messageText = "";

	public AccountInfoItemView(Context context) {
		this(context, null);
	}

	public AccountInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Index 0 is the title and index 1 the message. A missing attribute gives null, which the
		// empty checks below skip, so the layout's own text stays.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AccountInfoItemView);
		titleText = typedArray.getString(0);
		messageText = typedArray.getString(1);
		typedArray.recycle();

		LayoutInflater.from(context).inflate(R.layout.mx_account_activity_manger_info_item, this);

		titleView = (TextView) findViewById(R.id.item_title);
		messageView = (TextView) findViewById(R.id.item_message);
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
		}
		if (!TextUtils.isEmpty(messageText)) {
			messageView.setText(messageText);
		}

	}

	public void setMessageString(String string) {
		setMessageString(string, false);
	}

	public void setMessageString(String string, boolean isShor) {
		if (TextUtils.isEmpty(string)) {
			messageView.setText("未绑定");
		} else {
			if (isShor) {
				// Keeps the first three characters and everything from index 7 on, and replaces
				// indices 3 to 6: "13800138000" becomes "138****8000". The input needs at least
				// seven characters for these substring calls.
				string = string.substring(0,3)+"****"+string.substring(7, string.length());
				messageView.setText(string);
			} else {
				messageView.setText(string);
			}
		}
	}
}
