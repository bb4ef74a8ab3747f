/*
 * Renders the header of the user menu: bindData shows nickname, slogan, avatar and coin/wallet
 * balances for a logged-in user, or fixed placeholder texts and zeros otherwise. The same call
 * installs click handlers: the gold and money blocks delegate to the MineFragment passed in, and
 * the background opens the user's home page or the login screen. The wallet block is hidden at
 * inflation time when red packets are disabled.
 */
package com.nornedex.infomation.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.home.tabs.MineFragment;
import com.nornedex.infomation.moduel.redpacket.RedPacketController;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.user.entity.NewUserHeadCardBean;
import com.nornedex.infomation.user.entity.UserAuthInfo;
import com.nornedex.infomation.user.service.UserUtils;

public class NewUserHeadLayout extends RelativeLayout {

    LinearLayout goldLayout,moneyLayout;
    ImageView bgView,avatarView;
    TextView titleView,subtitleView,goldNumView,goldNameView,moneyNumView,moneyNameView;

    /**
     * The fragment that receives the gold and money taps; it may be null and is checked at tap
     * time.
     */
    MineFragment navigationListener;

    public NewUserHeadLayout(Context context) {
        super(context);
    }

    public NewUserHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewUserHeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        goldLayout = (LinearLayout) findViewById(R.id.ll_gold);
        moneyLayout = (LinearLayout) findViewById(R.id.ll_money);
        bgView = (ImageView)findViewById(R.id.iv_head_bg);
        avatarView = (ImageView)findViewById(R.id.iv_head_user);
        titleView= (TextView) findViewById(R.id.tv_head_user_title);
        subtitleView= (TextView) findViewById(R.id.tv_head_user_subtitle);
        goldNumView = (TextView) findViewById(R.id.tv_gold_numble);
        goldNameView = (TextView) findViewById(R.id.tv_gold_name);
        moneyNumView = (TextView) findViewById(R.id.tv_money_numble);
        moneyNameView = (TextView) findViewById(R.id.tv_money_name);

        // Checked once at inflation; a later change to the red-packet setting does not show or
        // hide the wallet on this view.
        if (!RedPacketController.isRedPacketEnabled()){ // 隐藏钱包
            findViewById(R.id.ll_user_wallet).setVisibility(GONE);
        }
    }

    public static NewUserHeadLayout create(ViewGroup parent) {
        // Inflates without attaching; parent supplies only the context and layout params.
        return (NewUserHeadLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.user_menu_head_layout, parent, false);
    }

    /**
     * Each call resets the texts and replaces all three click handlers.
     */
    public void bindData(MineFragment listener, NewUserHeadCardBean data, UserAuthInfo authInfo) {
        navigationListener = listener;
        // A null authInfo is treated as logged out. When logged in, authInfo.user must be
        // non-null.
        if (authInfo != null && authInfo.isLogin()) { // 已经登陆

            //名字
            titleView.setText(authInfo.user.nickname);
            //描述
            if (TextUtils.isEmpty(authInfo.user.slogan)){
                subtitleView.setText(getContext().getString(R.string.tm_mxauth_profile_default_slogn));
            }else {
                subtitleView.setText(authInfo.user.slogan);
            }

            //头像
            if (!TextUtils.isEmpty(authInfo.user.avatar)){
                Glide.with(getContext())
                        .load(authInfo.user.avatar).asBitmap()
                        .animate(R.anim.crop_image_fade_anim)
                        .placeholder(R.drawable.default_avatar)
                        .into(avatarView);
            }

            // 金币和钱包
            if (data != null){
                // Both coin and packet must be present; if either is missing, neither number
                // changes.
                if (data.packet != null && data.coin != null){
                    goldNumView.setText(""+data.coin.surplus);
                    moneyNumView.setText(""+data.packet.surplus);
                }
            }

        } else { // 未登陆
            titleView.setText(getContext().getString(R.string.user_menu_unlogin));
            subtitleView.setText(getContext().getString(R.string.user_menu_unlogin_desc));
            avatarView.setImageResource(R.drawable.default_avatar);
            // Logged-out state always shows "0" for both balances, whatever the card data holds.
            goldNumView.setText("0");
            moneyNumView.setText("0");
        }

        goldLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.openTaskCenter();
                }
            }
        });
        moneyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.openPinMoney();
                }
            }
        });
        bgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read from UserUtils at tap time, not from the authInfo given to
                // bindData.
                if (UserUtils.isLogin()) {
                    Intent intent = new Intent(getContext(), UserHomeActivity.class);
                    intent.putExtra("from", "avatar");
                    intent.putExtra("uid", UserUtils.getUid());
                    getContext().startActivity(intent);
                    return;
                } else {
                    // The context is cast to Activity, so this layout must be inflated with an
                    // Activity context.
                    UserUtils.openLogin((Activity) getContext(), "headportrait");
                }

            }
        });
    }
}
