/*
 * Basic profile section for gender, birthday and region, each edited through a PickerUtils picker
 * and reported back to the hosting ProfileActivity. setData fills the three labels from a UserPOJO
 * and must run first, since onClick returns while user is null. Each picker preselects from the
 * displayed label, writes the choice back to the label, then calls the matching modify method on
 * the activity. setTask(true) starts a chain: gender, then birthday, then the region list fetched
 * from UserRepository.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.user.activities.ProfileActivity;
import com.nornedex.infomation.user.entity.RegionInfo;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.UserRepository;
import com.nornedex.infomation.utils.ClickThrottle;

import com.nornedex.infomation.net.api.ResultSubscriber;

import java.util.ArrayList;

/**
 * 基础信息：性别、生日、地区
 */
public class ProfileEditPart2View extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ProfileEditPart2View.class.getName();

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        if (user == null) {
            return;
        }

        // A tap opens one picker with chaining off; only setTask passes true.
        if (v.getId() == genderView.getId()) {
            showGenderPicker(false);
        } else if (v.getId() == birthdayView.getId()) {
            showBirthdayPicker(false);
        } else if (v.getId() == regionView.getId()) {
            showRegionPicker();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setClickListeners();
    }

    public ProfileEditPart2View(Context context) {
        this(context, null);
    }

    public ProfileEditPart2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ProfileActivity) context;
    }

    private boolean task = false;

    public void setData(UserPOJO newData) {
        user = newData;

        genderText.setText(user.getGenderText());
        birthdayText.setText(user.getBirthdayText());
        regionText.setText(user.getRegionText());
    }

    /**
     * setTask(true) opens the gender picker at once, so setData must already have run, because the
     * picker reads the user's gender list.
     */
    public void setTask(boolean isTask) {
        task = isTask;
        if (task) {
            showGenderPicker(true);
        }
    }

    /**
     * 性别选择
     */
    private void showGenderPicker(final boolean chainBirthday) {
        // The current label is looked up in the gender list to preselect it; indexOf gives -1 when
        // no entry matches.
        int selectedIndex = user.getGenderList().indexOf(genderText.getText());

        PickerUtils.showGenderPicker(activity, user.getGenderList(), selectedIndex, new PickerUtils.GenderListener() {
            @Override
            public void onGenderSelected(int genderIndex) {
                // The label is updated before the activity is told the index, so getShowGender
                // reflects the choice at once.
                genderText.setText(user.getGenderList().get(genderIndex).toString());
                activity.modifyGender(genderIndex);

                //任务状态下，性别选择完成后显示生日选择页
                if (chainBirthday) {
                    // Passing true keeps the chain going, so the birthday choice then opens the
                    // region picker.
                    showBirthdayPicker(true);
                }
            }
        });
    }

    /**
     * 生日选择
     */
    private void showBirthdayPicker(final boolean chainRegion) {
        String text = birthdayText.getText().toString();

        PickerUtils.showBirthdayPicker(activity, text, new PickerUtils.BirthdayListener() {
            @Override
            public void onBirthdaySelected(String birthday) {
                birthdayText.setText(birthday);
                activity.modifyBirthday(birthday);

                //任务状态下，生日选择完成后显示地区选择页
                if (chainRegion) {
                    showRegionPicker();
                }
            }
        });
    }

    /**
     * 地区信息
     */
    private void showRegionPicker() {
        // Regions are fetched for the user's uid each time the picker opens; on error only a retry
        // toast is shown.
        UserRepository.getInstance(activity)
                .getRegionList(user.uid)
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.toast("加载失败，请稍后重试");
                    }

                    @Override
                    public void onNext(Object result) {
                        // This cast checks only that the result is an ArrayList; its elements are
                        // taken to be RegionInfo.
                        onRegionsLoaded((ArrayList<RegionInfo>) result);
                    }

                    public void onRegionsLoaded(ArrayList<RegionInfo> regions) {
                        // A null or empty list shows a toast instead of the picker.
                        if (regions == null || regions.size() == 0) {
                            activity.toast("地区列表获取失败");
                            return;
                        }

                        // The outer instance is named explicitly because the local variable of the
                        // same name shadows the field.
                        String regionText = ProfileEditPart2View.this.regionText.getText().toString();
                        PickerUtils.showRegionPicker(activity, regions, regionText, new PickerUtils.RegionListener() {
                            @Override
                            public void onRegionSelected(String provinceCode, String cityCode, int provinceIndex, int cityIndex) {
                                // Codes and picker indices go into the object from
                                // getEditUserProfile, which then supplies the new label text and
                                // is passed whole to modifyRegion.
                                UserPOJO.EditUserProfile userModify = user.getEditUserProfile();
                                userModify.provinceCode = provinceCode;
                                userModify.cityCode = cityCode;
                                userModify.pid = provinceIndex;
                                userModify.cid = cityIndex;

                                ProfileEditPart2View.this.regionText.setText(userModify.getRegionText());
                                activity.modifyRegion(userModify);
                            }
                        });
                    }
                });
    }

    public String getShowGender() {
        // Concatenating with an empty string turns the label's CharSequence into a String.
        return "" + genderText.getText();
    }

    public String getShowRegion() {
        return "" + regionText.getText();
    }

    private void bindViews() {
        genderView = this.findViewById(R.id.mine_profile_gender);
        birthdayView = this.findViewById(R.id.mine_profile_birthday);
        regionView = this.findViewById(R.id.mine_profile_region);

        genderText = (TextView) this.findViewById(R.id.itemGender);
        birthdayText = (TextView) this.findViewById(R.id.itemBirthday);
        regionText = (TextView) this.findViewById(R.id.itemRegion);
    }

    private void setClickListeners() {
        genderView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        regionView.setOnClickListener(this);
    }

    private ProfileActivity activity;
    private UserPOJO user;

    private View genderView;
    private TextView genderText;

    private View birthdayView;
    private TextView birthdayText;

    private View regionView;
    private TextView regionText;
}
