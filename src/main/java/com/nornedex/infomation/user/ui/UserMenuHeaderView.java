/*
 * Header at the top of the user menu that shows nickname, slogan and avatar, and reacts to taps.
 * The constructor casts its context to UserMenuActivity, so the view can only be inflated inside
 * that activity. setUserAuth fills the views from a UserAuthInfo. onFinishInflate gives the whole
 * view, the avatar and the inner header one shared click handler, so every tap takes the same path
 * through onClick.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.activities.UserMenuActivity;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.srv.UserManager;
import com.nornedex.infomation.utils.ClickThrottle;

import java.util.Observable;
import java.util.Observer;

public class UserMenuHeaderView extends RelativeLayout implements View.OnClickListener, Observer {
    private View headerView;
    private TextView nicknameView;
    private TextView sloganView;
    private ImageView avatarView;
    private UserMenuActivity activity;

    public UserMenuHeaderView(Context context) {
        this(context, null);
    }

    public UserMenuHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Precondition: the context must be a UserMenuActivity, or this cast throws
        // ClassCastException.
        activity = (UserMenuActivity)context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = (View)findViewById(R.id.user_menu_header);
        nicknameView = (TextView)findViewById(R.id.user_menu_header_nickname);
        sloganView = (TextView)findViewById(R.id.user_menu_header_slogan);
        avatarView = (ImageView)findViewById(R.id.user_menu_header_icon);
        setOnClickListener(this);
        avatarView.setOnClickListener(this);
        headerView.setOnClickListener(this);
    }

    /**
     * Needs onFinishInflate to have run and auth to be non-null; for a logged-in user auth.user is
     * read, so it must be set too.
     */
    public void setUserAuth(UserAuthInfo auth) {
        if (auth.isLogin()) {
            nicknameView.setText(auth.user.nickname);
            if (TextUtils.isEmpty(auth.user.slogan)) {
                // A null or empty slogan falls back to the default slogan string resource.
                sloganView.setText(activity.getString(R.string.tm_mxauth_profile_default_slogn));
            } else {
                sloganView.setText(auth.user.slogan);
            }

            if (!TextUtils.isEmpty(auth.user.avatar)) {
                // Glide loads the URL as a bitmap, fades it in and shows the default avatar while
                // loading; with no URL the image is left unchanged.
                Glide.with(activity).load(auth.user.avatar).asBitmap().animate(R.anim.crop_image_fade_anim).placeholder(R.mipmap.default_avatar).into(avatarView);
            }
        } else {
            nicknameView.setText(activity.getString(R.string.user_menu_unlogin));
            sloganView.setText(activity.getString(R.string.user_menu_unlogin_desc));
            avatarView.setImageResource(R.mipmap.default_avatar);
        }
    }

    public void onClick(View view) {
        // A tap that ClickThrottle rejects is dropped without feedback.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }

        // If UserManager.a returns true, the home screen opens with "avatar" as its source and the
        // id from UserManager.b; otherwise UserManager.a is called with the tag "MyAvatar".
        if (UserManager.a((Context) activity)) {
            Intent intent = new Intent(activity, UserHomeActivity.class);
            intent.putExtra("from", "avatar");
            intent.putExtra("uid", UserManager.b());
            activity.startActivity(intent);
        } else {
            UserManager.a(activity, "MyAvatar");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
