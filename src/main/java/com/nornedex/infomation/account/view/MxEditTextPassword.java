/*
 * Password input with a show/hide toggle and a clear button. It wraps an MxEditText that starts in
 * masked text mode. The eye icon swaps between the masked and visible password input types and
 * updates its image, while the clear icon follows the same focus-and-content rule as the account
 * field. getText returns the trimmed password, which the activities check and send.
 */
package com.nornedex.infomation.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornedex.infomation.R;

public class MxEditTextPassword extends RelativeLayout implements View.OnClickListener {

	private MxEditText editText;
	private ImageView visibleIcon, clearIcon;
	private String hint;
	private Context context;

	public MxEditTextPassword(Context context) {
		this(context, null);
	}

	public MxEditTextPassword(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
		hint = typedArray.getString(0);
		typedArray.recycle();

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.mx_account_edit_text_password, this);
		editText = (MxEditText) findViewById(R.id.edt_password);
		visibleIcon = (ImageView) findViewById(R.id.iv_visible);
		clearIcon = (ImageView) findViewById(R.id.iv_pwd_clear);

		editText.setHint(hint);
		visibleIcon.setOnClickListener(this);
		clearIcon.setOnClickListener(this);
		editText.setLines(1);
		editText.setMaxLines(1);
		// toggleVisibility compares against this exact combination, so the field starts masked and
		// the first tap on the eye reveals it.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editText.addTextChangedListener(new ClearIconWatcher(clearIcon));
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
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

	/**
	 * Because of the trim, leading or trailing spaces in a password are never submitted.
	 */
	public String getText() {
		return editText.getText().toString().trim();
	}

	/**
	 * Unlike MxEditTextAccount.setText, this does not move the cursor to the end.
	 */
	public void setText(String account) {
		editText.setText(account);
	}

	public void setHint(String hint) {
		this.hint = hint;
		editText.setHint(this.hint);
	}

	public void shake() {
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.mx_account_shake);
		startAnimation(shake);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_visible:
			toggleVisibility();
			break;
		case R.id.iv_pwd_clear:
			editText.setText("");
			break;
		default:
			break;

		}
	}

	public void setMaxLength(int length) {
		editText.setMaxLength(length);
	}

	private void toggleVisibility() {
		// The cursor position is saved before the input type changes and restored afterwards, so
		// toggling leaves the caret where the user left it.
		int index = editText.getSelectionStart();
		// The check is an exact match: any input type other than masked text counts as visible,
		// and a tap switches it back to masked.
		if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			visibleIcon.setImageResource(R.drawable.mx_account_icon_eye_pressed);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			visibleIcon.setImageResource(R.drawable.mx_account_icon_eye_normal);
		}
		editText.setSelection(index);
	}
}
