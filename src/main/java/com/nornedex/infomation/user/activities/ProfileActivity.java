/*
 * Shows and edits the signed-in user's profile: it reloads the user from the server by uid, hands
 * the result to the two editor views, and copies non-empty avatar, cover, nickname and slogan
 * values into the cached login info. Avatar, cover, nickname and slogan go to the server as soon
 * as the picker or edit screen returns a result. Gender, birthday and region are collected in
 * editProfile through the public modify methods and are sent only when Save is pressed. Three
 * per-field flags compare pending values with the loaded user and feed profileChanged, which
 * enables Save and makes leaving ask first.
 */
package com.nornedex.infomation.user.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.GoldPopWindow;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.activity.views.swipebase.SwipeBackLayout;
import com.nornedex.infomation.common.BaseActivity;
import com.nornedex.infomation.user.entity.PickerPhotoPOJO;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.gold.ReadCallback;
import com.nornedex.infomation.user.gold.ReadRecordManager;
import com.nornedex.infomation.user.service.AuthManager;
import com.nornedex.infomation.user.service.MxAuthStateReceiver;
import com.nornedex.infomation.user.service.UserRepository;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.user.ui.NetErrAndLoadView;
import com.nornedex.infomation.user.ui.ProfileEditPart1View;
import com.nornedex.infomation.user.ui.ProfileEditPart2View;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.NetworkUtils;
import com.nornedex.infomation.utils.PhotoPicker;

import rx.Subscriber;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to the photo picker; onActivityResult routes on them, and the cover
     * code also selects a 10:7 crop.
     */
    public static final int REQUEST_SELECT_AVATAR = 1003;
    public static final int REQUEST_SELECT_COVER = 1004;

    /**
     * Used as both the edit type and the request code in openEditActivity, so onActivityResult can
     * tell a nickname result from a slogan result.
     */
    public static final int REQUEST_NICKNAME = 1005;
    public static final int REQUEST_SLOGAN = 1006;

    private View mainView;

    private ProfileEditPart1View editPart1View;
    private ProfileEditPart2View editPart2View;

    private TextView saveView;
    private ImageView toolBarBack;

    private GoldPopWindow mGoldPopWindow;

    /**
     * 可编辑的用户信息
     */
    private UserPOJO.EditUserProfile editProfile;

    /**
     * Baseline for change detection: replaced by the server copy in bindUserInfo, and the pending
     * values are compared against it.
     */
    private UserPOJO userInfo;

    /**
     * True when at least one of the three field flags below is set; kept in step with the Save
     * button by checkChanged.
     */
    private boolean profileChanged;

    private boolean genderChanged;
    private boolean birthdayChanged;
    private boolean regionChanged;

    /**
     * Assigned before super.onCreate so that callbacks and dialogs have an activity reference from
     * the start.
     */
    private ProfileActivity activity;
    /**
     * True when the launching intent carries from=task; passed to the second editor view once and
     * then cleared.
     */
    boolean fromTask = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        // Requires both the extra to exist and its value to equal "task"; any other value leaves
        // the flag false.
        fromTask = (getIntent()!=null && getIntent().hasExtra("from") && "task".equals(getIntent().getStringExtra("from")));
        StatusBarUtils.setStatusBarDarkMode(this, true);
        setContentView(R.layout.user_profile_activity);

        // Placeholder user so that editProfile and the comparison fields exist before the server
        // reply arrives.
        userInfo = new UserPOJO();
        // editProfile is taken only here and is not re-read when bindUserInfo later replaces
        // userInfo, so pending edits build up on this one object.
        editProfile = userInfo.getEditUserProfile();

        initViews();
        loadUserInfo();
    }

    protected SwipeBackLayout swipeBackLayout;
    private void initViews() {

        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipeBackLayout);
        swipeBackLayout.setDirectionMode(SwipeBackLayout.FROM_LEFT);
        mGoldPopWindow = (GoldPopWindow) findViewById(R.id.mGoldPopWindow);
        mainView = findViewById(R.id.mainView);
        NetErrAndLoadView errView = (NetErrAndLoadView) findViewById(R.id.netErrAndLoad);
        bindErrorView(errView);
        bindContentView(mainView, this);

        editPart1View = (ProfileEditPart1View) findViewById(R.id.editorPart1);
        editPart2View = (ProfileEditPart2View) findViewById(R.id.editorPart2);

        saveView = (TextView) findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);
        // Save starts disabled and is enabled only by checkChanged once a field differs from the
        // loaded value.
        setSaveEnabled(false);


        toolBarBack = (ImageView) findViewById(R.id.tool_bar_back);
        toolBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the hardware back key: ask only when something is unsaved.
                if (profileChanged) {
                    showExitDialog();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * With no cached login or no uid there is nothing to edit, so the screen closes. Otherwise it
     * fetches the user by uid, and the reply rebinds the views; this same method is reused after
     * avatar or cover uploads.
     */
    private void loadUserInfo() {
        UserAuthInfo savedInfo = UserUtils.getAuthInfo();
        if (savedInfo == null || savedInfo.user == null ||
                TextUtils.isEmpty(savedInfo.user.uid)) {
            finish();
        } else {
            UserRepository repository = UserRepository.getInstance(this);
            repository.loginByToken(savedInfo.user.uid)
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            bindUserInfo((UserAuthInfo) o);
                        }

                        @Override
                        public void onCompleted() {
                            // Codes 1 and 2 go to the base class's onEvent for completion and
                            // failure; the error case also passes the throwable.
                            onEvent(1);
                        }

                        @Override
                        public void onError(Throwable e) {
                            onEvent(2, e);
                            toast("加载失败，请稍后重试");
                        }
                    });
        }
    }

    /**
     * 刷新用户信息
     */
    private void bindUserInfo(UserAuthInfo authInfo) {
        // Both editor views get the same fresh user, and the cache is synced before the views are
        // updated.
        userInfo = authInfo.getUser();
        syncLocalUser(userInfo);
        editPart1View.setData(authInfo.getUser());
        editPart2View.setData(authInfo.getUser());
        editPart2View.setTask(fromTask);
        // Cleared so that later reloads, such as the one after an avatar upload, do not pass the
        // task flag again.
        fromTask = false;
    }

    /**
     * The flag tracks the current difference rather than the history: loaded gender 1, picking 2
     * sets genderChanged, and picking 1 again clears it, which can disable Save again.
     */
    public void modifyGender(int gender) {
        editProfile.gender = gender;
        if (userInfo.gender != gender) {
            genderChanged = true;
        } else {
            genderChanged = false;
        }
        checkChanged();
    }

    public void modifyBirthday(String birthday) {
        editProfile.birthday = birthday;
        // Calls equals on the loaded birthday, so userInfo.birthday has to be non-null by the time
        // this runs.
        if (!userInfo.birthday.equals(birthday)) {
            birthdayChanged = true;
        } else {
            birthdayChanged = false;
        }
        checkChanged();
    }


    /**
     * All four region fields are copied, but only provinceCode and cityCode decide regionChanged;
     * a change to pid or cid alone does not enable Save.
     */
    public void modifyRegion(UserPOJO.EditUserProfile userProfile) {
        editProfile.provinceCode = userProfile.provinceCode;
        editProfile.cityCode = userProfile.cityCode;
        editProfile.pid = userProfile.pid;
        editProfile.cid = userProfile.cid;
        if (userInfo.provinceCode.equals(userProfile.provinceCode) &&
                userInfo.cityCode.equals(userProfile.cityCode)) {
            regionChanged = false;
        } else {
            regionChanged = true;
        }
        checkChanged();

    }

    /**
     * Builds a single-image picker request with cropping, preview, the camera option and
     * compression ratio 50. The request code doubles as the picker type.
     */
    public void openPhotoSelect(int requestCode) {
        PickerPhotoPOJO pickerPOJO = new PickerPhotoPOJO();
        pickerPOJO.enableCrop = true;
        pickerPOJO.requestCode = requestCode;
        pickerPOJO.enablePreview = true;
        pickerPOJO.isMultiMode = false;
        pickerPOJO.isShowCamera = true;
        pickerPOJO.compressRatio = 50;
        pickerPOJO.type = requestCode;

        // Only the cover gets an explicit 10:7 aspect; avatar crops use whatever the picker
        // defaults to.
        if (requestCode == REQUEST_SELECT_COVER) {
            pickerPOJO.aspectX = 10;
            pickerPOJO.aspectY = 7;
        }
        PhotoPicker.launch(this, pickerPOJO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; routing depends only on the request code and a non-null
        // result intent.
        if ((requestCode == REQUEST_SELECT_AVATAR || requestCode == REQUEST_SELECT_COVER) &&
                data != null) {
            ArrayList<String> buildForumInfo =
                    data.getStringArrayListExtra("outputList");
            // Exactly one output path is expected, since the picker runs in single mode; zero or
            // several paths only show a retry toast.
            if (buildForumInfo == null || buildForumInfo.size() != 1) {
                toast("获取图片异常，请重试");
            } else {
                // Reads the uid from the cached login, so this path needs the cached info and its
                // user to be present.
                UserAuthInfo authInfo = UserUtils.getAuthInfo();
                String filePath = buildForumInfo.get(0);
                if (requestCode == REQUEST_SELECT_AVATAR) {
                    modifyAvatar(authInfo.user.uid, filePath);
                } else {
                    modifyCover(authInfo.user.uid, filePath);
                }
            }
        } else if ((requestCode == REQUEST_NICKNAME || requestCode == REQUEST_SLOGAN) &&
                data != null) {
            // The edit screen returns the new text under the same "edit_content" key that
            // openEditActivity used to send the old text.
            String content = data.getStringExtra("edit_content");
            if (requestCode == REQUEST_NICKNAME) {
                updateNickname(content);
            } else {
                updateSlogan(content);
            }
        }

    }

    /**
     * Copies each of avatar, cover, nickname and slogan into the cached user only when the server
     * value is non-empty and differs, so empty server fields never wipe cached ones. For example,
     * server nickname "A" with cached "B" makes the cached value "A" and triggers a save.
     * Persisting and broadcasting happen only if at least one field was copied.
     */
    private void syncLocalUser(UserPOJO authUser) {
        UserAuthInfo authInfo = UserUtils.getAuthInfo();
        if (authInfo == null || authInfo.getUser() == null) {
            return;
        }
        UserPOJO currentUser = authInfo.getUser();
        boolean notify = false;
        if (!TextUtils.isEmpty(authUser.avatar) && !authUser.avatar.equals(currentUser.avatar)) {
            currentUser.avatar = authUser.avatar;
            notify = true;
        }

        if (!TextUtils.isEmpty(authUser.appCover) &&
                !authUser.appCover.equals(currentUser.appCover)) {
            currentUser.appCover = authUser.appCover;
            notify = true;
        }

        if (!TextUtils.isEmpty(authUser.nickname) &&
                !authUser.nickname.equals(currentUser.nickname)) {
            currentUser.nickname = authUser.nickname;
            notify = true;
        }

        if (!TextUtils.isEmpty(authUser.slogan) &&
                !authUser.slogan.equals(currentUser.slogan)) {
            currentUser.slogan = authUser.slogan;
            notify = true;
        }

        if (notify) {
            AuthManager authManager = AuthManager.getInstance();
            authManager.saveAuthInfo(UserUtils.getAuthInfo());
            // Tells other components that the login state changed, using the updated auth info.
            MxAuthStateReceiver.sendAuthState(activity, true, authInfo);
        }
    }

    /**
     * 判断是否修改了用户资料
     */
    private void checkChanged() {
        // Recomputed from all three flags each time, so clearing one flag keeps Save enabled while
        // another is still set.
        profileChanged = genderChanged || birthdayChanged || regionChanged;
        setSaveEnabled(profileChanged);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only the first back event is handled here; auto-repeat events fall through to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            consumed = true;
            if (profileChanged) {
                showExitDialog();
            } else {
                finish();
            }
        }

        if (!consumed) {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    public void onClick(View v) {

        // Drops clicks that come too soon after another, so Save cannot start two requests.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_save:
                onSaveClicked();
                break;
        }
    }

    /**
     * Order matters: the network check comes before the change check, so an offline user stays on
     * the screen even with nothing to save. With no changes it leaves without a request.
     */
    private void onSaveClicked() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toast("网络错误，请检查网络~");
        } else if (editProfile == null || !profileChanged) {
            toast("未修改资料");
            finish();//返回到上个页面，不保存
        } else {
            if (profileChanged) {
                saveProfile();
            }
        }
    }

    public void modifyAvatar(String uid, String filePath) {
        UserRepository repository = UserRepository.getInstance(activity);
        repository.uploadAvatar(uid, filePath).subscribe(new Subscriber() {

            @Override
            public void onNext(Object o) {
                // The result is cast to Boolean, and the toast appears whatever its value.
                onAvatarUploaded((Boolean) o);
            }

            @Override
            public void onCompleted() {
                // Reloads from the server so that the new avatar URL reaches the views and the
                // cached login through bindUserInfo.
                loadUserInfo();
            }

            @Override
            public void onError(Throwable e) {
                toast("加载失败，请稍后重试");
            }

            public void onAvatarUploaded(Boolean ok) {
                toast("头像设置成功");
            }
        });
    }

    public void modifyCover(String uid, String filePath) {
        UserRepository repository = UserRepository.getInstance(activity);
        repository.uploadBackground(uid, filePath).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onCoverUploaded((Boolean) o);
            }

            @Override
            public void onCompleted() {
                // Same reload as after an avatar upload, here to pick up the new cover.
                loadUserInfo();
            }

            @Override
            public void onError(Throwable e) {
                toast("加载失败，请稍后重试");
            }

            public void onCoverUploaded(Boolean ok) {
                toast("封面设置成功");
            }
        });
    }

    private void saveProfile() {
        UserRepository repository = UserRepository.getInstance(activity);
        // Sends the whole pending editProfile, not just the changed fields.
        repository.updateProfile(editProfile).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onProfileSaved((Boolean) o);
            }

            @Override
            public void onCompleted() {
                toast("资料保存成功");
                            // The wallet report runs only when the gender shown is not "保密" and
                            // the region shown has no "其他"; that path closes the screen on its
                            // own, otherwise the screen closes here. On error the screen stays
                            // open.
                            if (!"保密".equals(editPart2View.getShowGender()) && !editPart2View.getShowRegion().contains("其他")) {
                                reportWalletInfo();
                            } else {
                                finish();
                            }
            }

            @Override
            public void onError(Throwable e) {
                toast("加载失败，请稍后重试");
            }

            public void onProfileSaved(Boolean ok) {
            }
        });

    }

    /**
     * Unlike the Save flow, the nickname is sent to the server at once; the view and the local
     * baseline are updated only on completion.
     */
    private void updateNickname(final String nickname) {
        final UserAuthInfo authInfo = UserUtils.getAuthInfo();
        final UserRepository repository = UserRepository.getInstance(this);
        repository.updateNickname(authInfo.user.uid, nickname).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onNicknameSaved((Boolean) o);
            }

            @Override
            public void onCompleted() {
                toast("昵称修改成功");
                editPart1View.setName(nickname);
                userInfo.nickname = nickname;
            }

            @Override
            public void onError(Throwable e) {
                // A non-empty server error message is shown as it is; otherwise a generic retry
                // toast is used.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    toast(e.getMessage());
                } else {
                    toast("保存失败，请稍后重试");
                }

            }

            public void onNicknameSaved(Boolean ok) {
            }
        });
    }

    /**
     * Works like updateNickname but always shows the generic failure toast.
     */
    private void updateSlogan(final String slogan) {
        final UserAuthInfo authInfo = UserUtils.getAuthInfo();
        final UserRepository repository = UserRepository.getInstance(this);
        repository.updateSlogan(authInfo.user.uid, slogan).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onSloganSaved((Boolean) o);
            }

            @Override
            public void onCompleted() {
                toast("签名修改成功");
                editPart1View.setSlogan(slogan);
                userInfo.slogan = slogan;
            }

            @Override
            public void onError(Throwable e) {
                toast("保存失败，请稍后重试");
            }

            public void onSloganSaved(Boolean ok) {
            }
        });
    }

    private void showExitDialog() {
        // "取消" leaves without saving; "确定" goes through onSaveClicked, so the network and change
        // checks still apply.
        new AlertDialog.Builder(activity).setMessage("是否保存修改信息")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        finish();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        onSaveClicked();
                    }
                }).show();
    }

    /**
     * editType is also the request code, so it should be REQUEST_NICKNAME or REQUEST_SLOGAN for
     * onActivityResult to pick up the result.
     */
    public void openEditActivity(int editType, String content) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("edit_type", editType);
        intent.putExtra("edit_content", content);
        startActivityForResult(intent, editType);
    }

    @Override
    protected void onDestroy() {
        // Pushes the last loaded server values into the cached login before the screen goes away.
        syncLocalUser(userInfo);
        super.onDestroy();
    }

    /**
     * Color and enabled state change together, so the grey text always means clicks are ignored.
     */
    private void setSaveEnabled(boolean enabled) {
        if (enabled) {
            saveView.setTextColor(Color.parseColor("#ffc216"));
        } else {
            saveView.setTextColor(Color.parseColor("#999999"));
        }
        saveView.setEnabled(enabled);
    }

    /**
     * On success it shows remindVal in the gold popup, if present, and closes 2500 ms later so the
     * popup can be seen; on failure it closes at once.
     */
    public void reportWalletInfo() {
        ReadRecordManager.reportWalletInfo(getApplicationContext(), new ReadCallback() {

            @Override
            public void onSuccess(boolean isAdd, int remindVal) {
                if (ProfileActivity.this.mGoldPopWindow != null) {
                    ProfileActivity.this.mGoldPopWindow.setGoldText(remindVal+"");
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2500);
            }

            @Override
            public void onFailure(int status, String reaseon) {
                finish();
            }
        });
    }
}
