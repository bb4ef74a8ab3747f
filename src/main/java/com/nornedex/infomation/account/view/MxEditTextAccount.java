/*
 * Single-line text input with a clear button, used for account and phone entry. It wraps an
 * MxEditText from its own layout and shows the clear icon only while the field has focus and
 * contains text. It exposes trimmed text and setters for hint, input type, length and gravity,
 * plus a shake animation that callers use to flag invalid input.
 */
package com.nornedex.infomation.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornedex.infomation.R;

public class MxEditTextAccount extends RelativeLayout implements View.OnClickListener {

	private MxEditText editText;
	private ImageView clearIcon;
	private String hint;
	private Context context;

	public MxEditTextAccount(Context context) {
		this(context, null);
	}

	public MxEditTextAccount(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
		// Reads the hint from index 0 of the MxEditText styleable, the same attribute the password
		// and code views read.
		hint = typedArray.getString(0);
		typedArray.recycle();

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.mx_account_edit_text_account, this);
		editText = (MxEditText) findViewById(R.id.edt_name);
		clearIcon = (ImageView) findViewById(R.id.iv_name_clear);

		editText.setHint(hint);
		editText.setLines(1);
		editText.setMaxLines(1);
		clearIcon.setOnClickListener(this);
		editText.addTextChangedListener(new ClearIconWatcher(clearIcon));
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Reads the untrimmed text, so a field holding only spaces still shows the clear
				// icon.
				final String inputText = editText.getText().toString();
				if(hasFocus){
					if(!TextUtils.isEmpty(inputText)){
						clearIcon.setVisibility(View.VISIBLE);
					}else{
						clearIcon.setVisibility(View.GONE);
					}
				}else{
					clearIcon.setVisibility(View.GONE);
				}
			}
		});
	}

	public String getText() {
		// Trimmed, so callers get no leading or trailing spaces and blank input comes back empty.
		return editText.getText().toString().trim();
	}

	public void setText(String account) {
		editText.setText(account);
		if(!TextUtils.isEmpty(account)){
			// Puts the cursor after prefilled text; this is skipped for null or empty input, where
			// there is nothing to move past.
			editText.setSelection(account.length());
		}
	}

	public void setHint(String hint) {
		this.hint = hint;
		editText.setHint(this.hint);
	}

	public void setInputType(int inputType) {
		editText.setInputType(inputType);
	}

	public void setMaxLength(int length) {
		editText.setMaxLength(length);
	}

	public void shake() {
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.mx_account_shake);
		// Animates the whole compound view, so the clear icon shakes along with the text.
		startAnimation(shake);
	}

	public void setEditTextGravity(int i) {
		editText.setGravity(i);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_name_clear) {
			editText.setText("");
		}
	}
}
