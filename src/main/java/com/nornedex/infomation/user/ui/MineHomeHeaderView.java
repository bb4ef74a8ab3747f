/*
 * Fills the profile header, with cover, avatar, name, slogan, counts and count titles, from a
 * UserPOJO. Child views are looked up in onFinishInflate, and setData must come after that.
 * setData also caches uid and gender, which the shared click listener reads when it opens the
 * subscription, following or fans screens. When the shown user is the signed-in user, the counts
 * are mirrored into the static UserHomeActivity.mUserNum, and updateCounts later copies those
 * cached numbers back into the views. Avatar taps go to an AvatarClickListener set from outside.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.user.activities.UserFansActivity;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.activities.UserIdolsActivity;
import com.nornedex.infomation.user.activities.UserSubActivity;
import com.nornedex.infomation.user.entity.UserPOJO;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ClickThrottle;
import com.nornedex.infomation.utils.FontUtils;

import java.util.Observable;
import java.util.Observer;

public class MineHomeHeaderView extends RelativeLayout implements Observer {

    private ImageView coverView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView sloganView;

    private TextView subNumView;
    private TextView fansNumView;
    private TextView idolsNumView;
    private TextView fansTitleView;
    private TextView idolsTitleView;

    /**
     * Copied from the last UserPOJO whose uid was non-empty. uid and gender become intent extras
     * when a count area is tapped.
     */
    private String coverUrl;
    private String avatarUrl;
    private String uid;
    private int gender;
    /**
     * Called without a null check when the avatar is tapped, so it must be set before setData
     * makes the avatar clickable.
     */
    private AvatarClickListener avatarListener;

    private Context context;

    public MineHomeHeaderView(Context context) {
        this(context, null);
    }

    public MineHomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setData(final UserPOJO user, boolean isCountReq) {
        // An empty uid skips the whole update, so every view keeps the content from the previous
        // call.
        if (!TextUtils.isEmpty(user.uid)) {
            uid = user.uid;
            avatarUrl = user.avatar;
            coverUrl = user.appCover;
            gender = user.gender;

            // The cover uses the same gray drawable for placeholder and error and skips the fade,
            // so a failed load looks like an empty cover.
            Glide.with(context)
                    .load(coverUrl)
                    .error(R.drawable.head_darker_gray)
                    .placeholder(R.drawable.head_darker_gray)
                    .dontAnimate().into(coverView);

            Glide.with(context).load(avatarUrl).asBitmap().animate(R.anim.crop_image_fade_anim)
                    .error(R.drawable.default_avatar).into(avatarView);
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    avatarListener.onAvatarClicked();
                }
            });

            nameView.setText(user.nickname);
            if (TextUtils.isEmpty(user.slogan)) {
                // Users without a slogan get the default string resource instead of blank text.
                sloganView.setText(context.getString(R.string.tm_mxauth_profile_default_slogn));
            } else {
                sloganView.setText(user.slogan);
            }

            // True only when the shown uid matches the signed-in user's uid. It selects both the
            // first-person titles below and whether the counts are cached.
            boolean isMe = uid.equals(UserUtils.getAuthInfo().getUser().uid);
            // When isCountReq is false the three number views keep their old text, even though
            // name and images change.
            if (isCountReq) {
                subNumView.setText("" + user.count.sub);
                idolsNumView.setText("" + user.count.idols);
                fansNumView.setText("" + user.count.fans);
                // Shared static counts are written only for the signed-in user's own profile.
                // updateCounts later reads them back.
                if (UserHomeActivity.mUserNum != null && isMe) {
                    UserHomeActivity.mUserNum.fansCount = user.count.fans;
                    UserHomeActivity.mUserNum.idolsCount = user.count.idols;
                    UserHomeActivity.mUserNum.publishCount = user.count.publish;
                    UserHomeActivity.mUserNum.subCount = user.count.sub;
                }
            }

            if (isMe) {
                idolsTitleView.setText("关注的人");
                fansTitleView.setText("关注我的人");
            } else {
                // A gender value of 2 selects the feminine titles; any other value, including 0 or
                // unknown, selects the masculine ones.
                if (gender == 2) {
                    idolsTitleView.setText("她关注的人");
                    fansTitleView.setText("关注她的人");
                } else {
                    idolsTitleView.setText("他关注的人");
                    fansTitleView.setText("关注他的人");
                }
            }
        }
    }

    public void updateCounts(UserPOJO user, boolean isCountReq) {
        // Takes the numbers from the static UserHomeActivity.mUserNum, not from the user argument.
        // Nothing changes if that cache is null or isCountReq is false.
        if (UserHomeActivity.mUserNum != null) {
            if (isCountReq) {
                subNumView.setText("" + UserHomeActivity.mUserNum.subCount);
                idolsNumView.setText("" + UserHomeActivity.mUserNum.idolsCount);
                fansNumView.setText("" + UserHomeActivity.mUserNum.fansCount);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {

        coverView = (ImageView)findViewById(R.id.user_home_header_cover);

        avatarView = (ImageView)findViewById(R.id.user_home_avatar);

        nameView = (TextView)findViewById(R.id.user_home_header_name);
        sloganView = (TextView)findViewById(R.id.user_home_header_slogan);

        subNumView = (TextView) findViewById(R.id.my_sub_num);
        fansNumView = (TextView) findViewById(R.id.my_fans_num);
        idolsNumView = (TextView) findViewById(R.id.my_idols_num);
        fansTitleView = (TextView) findViewById(R.id.my_fans_title);
        idolsTitleView = (TextView) findViewById(R.id.my_idols_title);

        findViewById(R.id.header_private_data).setOnClickListener(clickListener);
        findViewById(R.id.my_sub).setOnClickListener(clickListener);
        findViewById(R.id.my_idols).setOnClickListener(clickListener);
        findViewById(R.id.my_fans).setOnClickListener(clickListener);

        // Only the three count numbers get the custom font; if the typeface is null they keep the
        // default one.
        Typeface typeface = FontUtils.getTypeface(getContext().getApplicationContext());
        if (typeface != null) {
            subNumView.setTypeface(typeface);
            fansNumView.setTypeface(typeface);
            idolsNumView.setTypeface(typeface);
        }
    }

    public Drawable getAvatarDrawable() {
        return avatarView.getDrawable();
    }

    public Rect getAvatarRect() {
        // Fills the rect with the avatar's visible part in root-view coordinates; the result is
        // only meaningful while the avatar is laid out and on screen.
        Rect r = new Rect();
        avatarView.getGlobalVisibleRect(r);
        return r;
    }

    @Override
    public void update(Observable observable, Object o) {
    }

    public interface AvatarClickListener {
        void onAvatarClicked();
    }

    public void setAvatarListener(AvatarClickListener listener) {
        avatarListener = listener;
    }

    OnClickListener clickListener = new OnClickListener() {

        public void onClick(View v) {
            // Taps are ignored while ClickThrottle refuses them or until setData has stored a uid.
            // Ids with no matching case fall through and do nothing.
            if (ClickThrottle.isClickAllowed() && !TextUtils.isEmpty(uid)) {
                switch (v.getId()) {
                    case R.id.my_sub:
                        Intent subIntent = new Intent(context, UserSubActivity.class);
                        subIntent.putExtra("uid", uid);
                        context.startActivity(subIntent);
                        break;
                    case R.id.my_idols:
                        Intent idolsIntent = new Intent(context, UserIdolsActivity.class);
                        idolsIntent.putExtra("uid", uid);
                        // Following and fans screens also get gender, while the subscription
                        // screen gets only uid.
                        idolsIntent.putExtra("gender", gender);
                        context.startActivity(idolsIntent);
                        break;
                    case R.id.my_fans:
                        Intent fansIntent = new Intent(context, UserFansActivity.class);
                        fansIntent.putExtra("uid", uid);
                        fansIntent.putExtra("gender", gender);
                        context.startActivity(fansIntent);
                        break;
                }
            }
        }
    };
}
