package com.nornedex.infomation.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.nornedex.infomation.R;

/**
 * The input of the account screens' fields (MxEditTextAccount, MxEditTextPassword,
 * MxEditTextVerifyCode). It takes its hint from mx_hint when a layout sets it, and its length
 * limit from setMaxLength.
 */
public class MxEditText extends EditText {

	public MxEditText(Context context) {
		super(context);
	}

	public MxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MxEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
		// Index 0 is mx_hint. Without it the hint stays as android:hint or the field sets it.
		String hint = typedArray.getString(0);
		typedArray.recycle();
		if (hint != null) {
			setHint(hint);
		}
	}

	/**
	 * At most length characters can be entered. This replaces any other input filters.
	 */
	public void setMaxLength(int length) {
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
	}
}
