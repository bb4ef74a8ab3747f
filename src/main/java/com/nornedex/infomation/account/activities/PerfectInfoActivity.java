/*
 * Runs the profile completion screen that follows registration. It logs in with the account id
 * from the launching intent, shows the returned avatar, nickname and gender, and copies them into
 * an editable profile that the avatar picker, the gender radios and the nickname field change. On
 * submit it compares the edits with the logged-in user and merges one request per changed field.
 * Only after all requests complete does it write the edits back and set a flag. On back navigation
 * that flag makes it save and broadcast the auth info, and the screen always finishes with result
 * 1005.
 */
package com.nornedex.infomation.account.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.account.view.MxEditTextAccount;
import com.nornedex.infomation.user.entity.PickerPhotoPOJO;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.user.service.MxAuthStateReceiver;
import com.nornedex.infomation.user.service.UserRepository;
import com.nornedex.infomation.user.ui.TitleBar;
import com.nornedex.infomation.utils.PhotoPicker;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class PerfectInfoActivity extends AccountBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TitleBar titleBar;
    private TextView completeButton;
    private ImageView avatarButton;
    private MxEditTextAccount nicknameEdit;
    private RadioGroup genderGroup;
    private RadioButton girlRadio;
    private RadioButton boyRadio;
    /**
     * Read from the "account_id" extra with a default of 0, and sent to login as a decimal string.
     */
    private int accountId;
    /**
     * Working copy of the profile. Submit compares it against authInfo.user to decide which
     * requests to send.
     */
    private UserPOJO.EditUserProfile editProfile;
    /**
     * Set only when a submit completes successfully. onBackPressed uses it to decide whether to
     * persist and broadcast authInfo.
     */
    private boolean infoChanged;
    private UserAuthInfo authInfo;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_account_activity_perfect_info);
        context = this;
        accountId = getIntent().getIntExtra("account_id", 0);
        // Views must be bound before loading starts, because the login callback fills them in.
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        setStatusBar();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        completeButton = (TextView) findViewById(R.id.account_btn_complete);
        avatarButton = (ImageView) findViewById(R.id.userAvatarBtn);
        nicknameEdit = (MxEditTextAccount) findViewById(R.id.account_nickname);
        genderGroup = (RadioGroup) findViewById(R.id.account_gender);
        girlRadio = (RadioButton) findViewById(R.id.account_gender_girl);
        boyRadio = (RadioButton) findViewById(R.id.account_gender_boy);

        titleBar.setOnBtnClickListener(new TitleBar.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });

        genderGroup.setOnCheckedChangeListener(this);
        avatarButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        nicknameEdit.setEditTextGravity(Gravity.CENTER);
    }

    /**
     * 刷新用户登录状态
     */
    private void loadUserInfo() {
        // The loading indicator stays up until the login emits a result or fails.
        showLoading();
        UserRepository.getInstance(this)
                .loginByAccount("" + accountId, "account")
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object result) {
                        // The emitted value is cast to UserAuthInfo with no check, so the
                        // repository must emit that type.
                        onAuthLoaded((UserAuthInfo) result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // If login fails, the screen shows the message and backs out, which still
                        // sets result 1005 for the caller.
                        cancelLoading();
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }

                    public void onAuthLoaded(UserAuthInfo info) {
                        cancelLoading();
                        // The user is marked as having a phone before the auth info is saved and
                        // broadcast.
                        info.user.hasPhone = true;
                        authInfo = info;
                        editProfile = authInfo.user.getEditUserProfile();
                        fillProfile(authInfo.user);
                        AuthManager.getInstance().saveAuthInfo(authInfo);
                        MxAuthStateReceiver.sendAuthState(context, true, authInfo);
                    }
                });
    }

    /**
     * Both the field and the UI state are seeded from the user, so unchanged fields compare equal
     * at submit time.
     */
    private void fillProfile(UserPOJO user) {
        editProfile = user.getEditUserProfile();
        editProfile.avatar = user.avatar;
        editProfile.nickname = user.nickname;
        editProfile.gender = user.gender;
        Glide.with(context)
                .load(editProfile.avatar)
                .asBitmap()
                .animate(R.anim.crop_image_fade_anim)
                .placeholder(R.drawable.default_avatar)
                .into(avatarButton);
        if (!TextUtils.isEmpty(editProfile.nickname)) {
            nicknameEdit.setText(editProfile.nickname);
        }
        // Gender 1 checks the boy radio, and 2 or 0 check the girl radio. Checking a radio fires
        // onCheckedChanged, which rewrites editProfile.gender. A user stored with gender 0
        // therefore ends up with edited gender 2, and submitting sends the profile update.
        if (editProfile.gender == 1) {
            boyRadio.setChecked(true);
        } else if (editProfile.gender == 2 || editProfile.gender == 0) {
            girlRadio.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userAvatarBtn:
                openPhotoSelect();
                break;
            case R.id.account_btn_complete:
                submitProfile();
                break;
        }
    }

    /**
     * Validates the nickname, then sends only the changes and leaves the screen once every request
     * has finished.
     */
    private void submitProfile() {
        final String editNickName = nicknameEdit.getText();
        if (TextUtils.isEmpty(editNickName)) {
            Toast.makeText(context, "昵称不能为空哦~", Toast.LENGTH_SHORT).show();
            Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.mx_account_shake);
            nicknameEdit.startAnimation(shakeAnimation);
            return;
        }

        // Length is measured in Java chars, and only 3 to 16 is accepted. For example, "ab" fails
        // the lower bound.
        if (editNickName.length() > 16) {
            Toast.makeText(context, "昵称长度不能多于16个字~", Toast.LENGTH_SHORT).show();
            return;
        }

        if (editNickName.length() < 3) {
            Toast.makeText(context, "昵称长度不能少于3个字~", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a logged-in user and uid there is nothing to update, so submit returns without
        // any message.
        if (authInfo == null || authInfo.user == null || TextUtils.isEmpty(authInfo.user.uid)) {
            return;
        }

        editProfile.nickname = editNickName;

        UserPOJO mUser = authInfo.user;

        List<Observable<Boolean>> requests = new ArrayList<>();
        // All three observables are built here. Only those added to the list below are merged and
        // subscribed.
        Observable<Boolean> formRequest = UserRepository.getInstance(context).updateNickname(mUser.uid, editProfile.nickname);
        Observable<Boolean> avatarRequest = UserRepository.getInstance(context).uploadAvatar(mUser.uid, editProfile.avatar);
        Observable<Boolean> profileRequest = UserRepository.getInstance(context).updateProfile(editProfile);
        if (!mUser.nickname.equals(editProfile.nickname)) {
            MxStatisticsAgent.onEvent("Nickname_Modify_PPC_YZY");
            requests.add(formRequest);
        }
        // After a pick, editProfile.avatar holds the selected local path. It differs from the
        // stored avatar, so the upload request is included.
        if (!mUser.avatar.equals(editProfile.avatar)) {
            requests.add(avatarRequest);
        }
        if (mUser.gender != editProfile.gender) {
            requests.add(profileRequest);
        }

        // With nothing changed, no request is sent and the screen simply closes. For example, if
        // only the nickname and gender were edited, two requests are merged.
        if (requests.size() == 0) {
            onBackPressed();
            return;
        }

        showLoading();

        // merge runs the requests concurrently. onCompleted fires only after every one completes,
        // and the first error ends the stream through onError.
        Observable.merge(requests)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object result) {
                        onProfileSaved((Boolean) result);
                    }

                    @Override
                    public void onCompleted() {
                        cancelLoading();
                        // The local user is updated only on full success, so a failed submit
                        // leaves authInfo untouched for a retry.
                        authInfo.user.nickname = editProfile.nickname;
                        authInfo.user.avatar = editProfile.avatar;
                        authInfo.user.gender = editProfile.gender;
                        infoChanged = true;
                        onBackPressed();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the screen stays open, and infoChanged stays false.
                        cancelLoading();
                        Toast.makeText(PerfectInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    public void onProfileSaved(Boolean aBoolean) {

                    }
                });
    }

    /**
     * Opens the picker for a single cropped image, with camera and preview and a compression ratio
     * of 50. Request code 1003 is the value onActivityResult matches.
     */
    public void openPhotoSelect() {
        PickerPhotoPOJO pickerPhotoPOJO = new PickerPhotoPOJO();
        pickerPhotoPOJO.enableCrop = true;
        pickerPhotoPOJO.requestCode = 1003;
        pickerPhotoPOJO.enablePreview = true;
        pickerPhotoPOJO.isMultiMode = false;
        pickerPhotoPOJO.isShowCamera = true;
        pickerPhotoPOJO.compressRatio = 50;
        pickerPhotoPOJO.type = 1003;
        PhotoPicker.launch(this, pickerPhotoPOJO);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the radio ids onto the codes used by fillProfile: 2 for girl, 1 for boy.
        if (checkedId == R.id.account_gender_girl) {
            editProfile.gender = 2;
        } else if (checkedId == R.id.account_gender_boy) {
            editProfile.gender = 1;
        }
    }

    /**
     * This method is called by the title bar's back button, by a failed login and by a finished or
     * empty submit, so every exit goes through it.
     */
    @Override
    public void onBackPressed() {
        if (infoChanged) {
            authInfo.user.hasPhone = true;
            AuthManager.getInstance().saveAuthInfo(authInfo);
            MxAuthStateReceiver.sendAuthState(context, true, authInfo);
        }
        // RegisterActivity treats result 1005 as the signal to finish its own flow.
        setResult(1005);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1003 && data != null) {
            ArrayList<String> stringExtra = data
                    .getStringArrayListExtra("outputList");

            // Exactly one path is expected back. An empty or multi-item list is reported as a
            // failure.
            if (stringExtra != null && stringExtra.size() == 1) {
                updateAvatar(stringExtra.get(0));
            } else {
                Toast.makeText(context, "获取图片异常，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only records and previews the selected file. The upload happens later, when submit sees that
     * the avatar differs.
     */
    private void updateAvatar(String fileName) {
        editProfile.avatar = fileName;
        Glide.with(context).load(fileName).into(avatarButton);
    }
}
