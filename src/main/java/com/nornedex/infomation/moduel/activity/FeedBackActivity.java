/*
 * Collects feedback text and an optional contact, checks them and the network, then posts them
 * once, keeping the submit button disabled until the answer arrives. onClick routes the back and
 * submit buttons, and submit builds the parameters and subscribes. The subscriber either closes
 * the screen on success or re-enables the button and shows the reason. onDestroy drops a request
 * that is still pending.
 */
package com.nornedex.infomation.moduel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.net.api.ApiException;
import com.nornedex.infomation.net.domain.GetApiUseCase;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.NetworkUtils;

import rx.Subscriber;
import rx.Subscription;

import java.util.HashMap;
import java.util.Map;

/**
 * The feedback form, opened by jalmelio://news/local/feedback and /local/suggestions (extra "from":
 * where it was opened from, e.g. "my" for the Mine row). Sends the text and an optional contact to
 * v2/feedback/add with the user's uid ("" when not signed in). The contact is remembered in
 * AppPreferences after a successful send and fills the field the next time.
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

    private EditText contentEdit;
    private EditText contactEdit;
    private View submitButton;

    private String from;
    /**
     * Set while a send is pending. submit checks it to refuse a second request, and onDestroy
     * unsubscribes it so no callback touches a finished activity.
     */
    private Subscription submitSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activity_feedback);
        // Null when the intent carries no extra, and submit then leaves "from" out of the
        // parameters.
        from = getIntent().getStringExtra("from");
        initViews();
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        contactEdit = (EditText) findViewById(R.id.feedback_contact);
        submitButton = findViewById(R.id.feedback_submit);

        contactEdit.setText(AppPreferences.getInstance(this).getFeedbackContact());

        findViewById(R.id.feedback_back).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_back:
                hideSoftInput(contentEdit);
                finish();
                break;
            case R.id.feedback_submit:
                // When ClickThrottle refuses the tap, submit is not reached, so none of its checks
                // or toasts run.
                if (!ClickThrottle.isClickAllowed()) {
                    return;
                }
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Trimmed, so text made only of spaces counts as empty and is refused with a toast.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.feedback_empty));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(getString(R.string.setting_update_app_nonetdip));
            return;
        }
        // One request at a time: the button stays disabled until the answer arrives.
        if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
            return;
        }
        // Final so that the success callback stores exactly the contact that was sent, which may
        // be empty.
        final String contact = contactEdit.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("uid", UserUtils.getUid());
        params.put("content", content);
        params.put("contact", contact);
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }

        // Disabled before the request starts. Only onError enables it again, since success closes
        // the screen.
        submitButton.setEnabled(false);
        submitSubscription = GetApiUseCase.post(ApiUrls.getBaseUrl() + "v2/feedback/add", params, String.class)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String id) {
                        // Saved only here, after the server accepted the send, so a failed send
                        // keeps the previously stored contact.
                        AppPreferences.getInstance(FeedBackActivity.this).setFeedbackContact(contact);
                        showToast(getString(R.string.feedback_success));
                        hideSoftInput(contentEdit);
                        finish();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Re-enabled so the user can retry. RxJava's subscribe has already ended
                        // submitSubscription after onError, so the pending-request guard in submit
                        // lets the retry through.
                        submitButton.setEnabled(true);
                        // The server's message when it refused the feedback, else a generic one.
                        if (e instanceof ApiException && !TextUtils.isEmpty(e.getMessage())) {
                            showToast(e.getMessage());
                        } else {
                            showToast(getString(R.string.feedback_failed));
                        }
                    }
                });
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The view only supplies the window token. A null InputMethodManager leaves the keyboard as it
     * is.
     */
    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when nothing was ever sent, and unsubscribing a request that already ended has no
        // effect.
        if (submitSubscription != null) {
            submitSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
