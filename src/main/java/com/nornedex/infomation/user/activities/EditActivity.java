/*
 * Edits one text field of the profile, either the nickname or the signature, chosen by the
 * edit_type extra, with edit_content supplying the starting text. The type sets the length limit,
 * box height and title. A TextWatcher keeps a remaining-characters counter in step with the input.
 * Saving requires text that is non-empty and different from the original, and returns it under
 * EDIT_CONTENT with RESULT_OK. The toolbar back button asks before dropping changes, while the
 * hardware back key finishes at once.
 */
package com.nornedex.infomation.user.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.utils.DisplayUtils;

public class EditActivity extends Activity implements View.OnClickListener {


    /**
     * Intent extra keys shared with the caller: EDIT_TYPE picks the field, and EDIT_CONTENT
     * carries the starting text in and the edited text back out.
     */
    public static final String EDIT_TYPE = "edit_type";
    public static final String EDIT_CONTENT = "edit_content";

    private ImageView backButton;
    private TextView titleView;
    private TextView saveView;

    private LinearLayout editContainer;
    private TextView tipsView;
    private TextView countView;
    private EditText editText;
    private int editType;
    private String originalContent;

    private boolean isNicknameEdit;

    protected SwipeBackLayout swipeBackLayout;

    /**
     * 15 for the nickname and 30 for the signature; used both for the length filter and for the
     * counter.
     */
    private int maxLength;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the characters left. For example, four characters typed into a nickname give
            // 15 - 4 = 11.
            countView.setText("" + (maxLength - s.length()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.user_edit_activity);

        Intent intent = getIntent();
        // A missing edit_type defaults to the nickname editor; any other value gets the signature
        // editor.
        editType = intent.getIntExtra(EDIT_TYPE, ProfileActivity.REQUEST_NICKNAME); //编辑类型
        // Must be non-null, because initViews and the back and save paths call length() and
        // equals() on it.
        originalContent = intent.getStringExtra(EDIT_CONTENT); //原有内容

        if (editType == ProfileActivity.REQUEST_NICKNAME) {
            isNicknameEdit = true;
            maxLength = 15;
        } else {
            isNicknameEdit = false;
            maxLength = 30;
        }
        initViews();
    }

    private void initViews() {
        swipeBackLayout = (SwipeBackLayout)findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);

        editContainer = (LinearLayout) findViewById(R.id.ll_edit_view);
        backButton = (ImageView) findViewById(R.id.tool_bar_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        saveView = (TextView) findViewById(R.id.tv_save);

        tipsView = (TextView) findViewById(R.id.user_edit_tips);
        countView = (TextView) findViewById(R.id.user_edit_num);
        editText = (EditText) findViewById(R.id.user_edit_content);
        // The watcher is added before setText, so the counter is filled in for the initial
        // content.
        editText.addTextChangedListener(textWatcher);
        editText.setText(originalContent);

        editText.setSelection(originalContent.length()); //将光标转移到最后
        // The filter is installed after setText, so only later edits are limited to maxLength.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});


        LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) editContainer.getLayoutParams();
        if (isNicknameEdit) { //昵称Edit
            editParams.height = DisplayUtils.dpToPx(60.0F);
            editContainer.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setText("修改昵称");
        } else { //个性签名
            editParams.height = DisplayUtils.dpToPx(130.0F);
            editContainer.setGravity(Gravity.TOP);
            editContainer.setPadding(0, DisplayUtils.dpToPx(16.0F), DisplayUtils.dpToPx(12.0F), 0);
            tipsView.setVisibility(View.GONE);
            titleView.setText("修改个性签名");
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only changed text opens the save prompt; otherwise the keyboard is hidden and
                // the screen closes without a result.
                if(!originalContent.equals(getInputText())){ //内容有改变弹出提示
                    showSaveDialog();
                }else{
                    hideSoftInput(editContainer);
                    finish();
                }

            }
        });
        saveView.setOnClickListener(this);
    }

    /**
     * Returns true only for non-empty text that differs from the original. Unchanged text also
     * finishes the activity, so a false return does not always mean the screen stays open.
     */
    private boolean validateInput() {
        boolean isValid = false;
        String text = getInputText();
        if (TextUtils.isEmpty(text)) {
            showToast("输入为空");
        } else {
            if (originalContent.equals(text)) {
                showToast("未修改内容");
                hideSoftInput(editContainer);
                finish();
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    private String getInputText() {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        // Only the save view is routed here; the back button has its own listener.
        switch (v.getId()) {
            case R.id.tv_save:
                submitResult();
                break;
        }

    }

    private void submitResult() {
        if (validateInput()) {
            setResult(RESULT_OK, new Intent().putExtra(EDIT_CONTENT, getInputText()));
            hideSoftInput(editContainer);
            finish();
        }

    }

    /**
     * Cancel discards the edit and closes. Confirm goes through submitResult, so empty input shows
     * a toast and leaves the screen open.
     */
    private void showSaveDialog() { //提示修改的Dialog
        new AlertDialog.Builder(this)
                .setMessage("是否保存修改信息")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideSoftInput(editContainer);
                        finish();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitResult();
                    }
                })
                .show();

    }
    /**
     * 显示输入法
     */
    public boolean showSoftInput(View view) {
        InputMethodManager inputServices = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        return inputServices.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏输入法
     */
    public boolean hideSoftInput(View view) {
        if (view == null)
            return false;
        InputMethodManager inputServices = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        return inputServices.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editText != null) {
            // The hardware back key finishes without hiding the keyboard, and this call covers
            // that path.
            hideSoftInput(editText);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOnKeyDown;
        // Unlike the toolbar back button, this closes without the save prompt and without setting
        // a result, even if the text changed.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //检测到返回键直接关闭
            finish();
            isOnKeyDown = true;
        } else {
            isOnKeyDown = super.onKeyDown(keyCode, event);
        }
        return isOnKeyDown;
    }
}
