/*
 * Profile header section that shows nickname, slogan, cover and avatar, with each row opening an
 * editor or picker in the hosting ProfileActivity. After inflation, onFinishInflate looks up the
 * child views and makes this view their click listener. setData then fills them from a UserPOJO
 * and loads both images with Glide. Clicks are ignored until setData has supplied a user; nickname
 * and slogan rows pass their current on-screen text to openEditActivity, while avatar and cover
 * rows start photo selection with separate request codes.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.user.activities.ProfileActivity;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.utils.ClickThrottle;

public class ProfileEditPart1View extends LinearLayout implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped by ClickThrottle before any editor or picker opens.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        if (user == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.mine_modify_nickname:
                // The editor is seeded with the text currently displayed, which can differ from
                // user.nickname once setName has been called.
                activity.openEditActivity(ProfileActivity.REQUEST_NICKNAME, getNickName());
                break;
            case R.id.mine_profile_avatar:
                activity.openPhotoSelect(ProfileActivity.REQUEST_SELECT_AVATAR);
                break;
            case R.id.mine_profile_cover:
                activity.openPhotoSelect(ProfileActivity.REQUEST_SELECT_COVER);
                break;
            case R.id.lineSlogan:
                activity.openEditActivity(ProfileActivity.REQUEST_SLOGAN, getSlogan());
                break;

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setClickListeners();
    }

    public ProfileEditPart1View(Context context) {
        this(context, null);
    }

    public ProfileEditPart1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the view to be inflated with a ProfileActivity context; any other
        // Context throws ClassCastException here.
        activity = (ProfileActivity) context;
    }


    public void setData(UserPOJO newData) {
        user = newData;

        // An empty nickname leaves whatever text the view already shows, whereas an empty slogan
        // falls back to a default phrase.
        if (!TextUtils.isEmpty(user.nickname)) {
            nicknameText.setText(user.nickname);
        }

        if (!TextUtils.isEmpty(user.slogan)) {
            sloganText.setText(user.slogan);
        } else {
            sloganText.setText("这家伙很懒，木有签名");
        }

        // 封面
        Glide.with(getContext())
                .load(user.appCover)
                .asBitmap()
                .animate(R.anim.crop_image_fade_anim)
                .placeholder(R.drawable.default_header)
                .into(coverImage);

        // 头像
        Glide.with(getContext())
                .load(user.avatar)
                .asBitmap()
                .animate(R.anim.crop_image_fade_anim)
                .placeholder(R.drawable.default_avatar)
                .into(avatarImage);
    }

    public void setName(String name) {
        nicknameText.setText(name);
    }

    public void setSlogan(String slogan) {
        sloganText.setText(slogan);
    }

    private void bindViews() {
        nicknameView = this.findViewById(R.id.mine_modify_nickname);
        nicknameText = (TextView) this.findViewById(R.id.mine_profile_nickname);
        avatarView = this.findViewById(R.id.mine_profile_avatar);
        avatarImage = (ImageView) this.findViewById(R.id.itemAvatar);
        coverView = this.findViewById(R.id.mine_profile_cover);
        coverImage = (ImageView) this.findViewById(R.id.itemCover);
        sloganView = this.findViewById(R.id.lineSlogan);
        sloganText = (TextView) this.findViewById(R.id.mine_profile_slogan);

        // Nickname and slogan rows get their listener here, and avatar and cover rows get theirs
        // in setClickListeners; onFinishInflate runs both.
        nicknameView.setOnClickListener(this);
        sloganView.setOnClickListener(this);
    }

    private void setClickListeners() {
        avatarView.setOnClickListener(this);
        coverView.setOnClickListener(this);
    }

    public String getNickName() {
        // Before inflation finishes the text views are still null, so both getters return an empty
        // string.
        if (nicknameText != null) {
            return nicknameText.getText().toString();
        }
        return "";
    }

    public String getSlogan() {
        if (sloganText != null) {
            return sloganText.getText().toString();
        }
        return "";
    }

    private ProfileActivity activity;
    private UserPOJO user;

    private View nicknameView;
    private TextView nicknameText;

    private View avatarView;
    private ImageView avatarImage;

    private View coverView;
    private ImageView coverImage;

    private View sloganView;
    private TextView sloganText;

}
