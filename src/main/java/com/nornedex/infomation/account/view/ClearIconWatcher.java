package com.nornedex.infomation.account.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows a field's clear icon while the field holds text and hides it when the field is emptied.
 */
public class ClearIconWatcher implements TextWatcher {

	private final View clearIcon;

	public ClearIconWatcher(View clearIcon) {
		this.clearIcon = clearIcon;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (clearIcon != null) {
			clearIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
		}
	}
}
