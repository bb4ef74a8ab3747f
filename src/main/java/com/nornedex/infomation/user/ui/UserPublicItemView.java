/*
 * Settings-style row with an icon, a title, optional notify text, a trailing arrow icon and two
 * kinds of badge. onFinishInflate binds the child views, and the setters only change their content
 * and visibility. The notify text and the arrow are shown in turn, and these setters never leave
 * both the plain and numeric badges visible.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;

public class UserPublicItemView extends RelativeLayout {
    public UserPublicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (ImageView) this.findViewById(R.id.itemIcon);
        titleText = (TextView) this.findViewById(R.id.itemTitle);
        notifyText = (TextView) this.findViewById(R.id.itemNotify);
        newVerTipsText = (TextView) this.findViewById(R.id.new_ver_tips);
        tipsText = (TextView) this.findViewById(R.id.tips);
        tipsNumText = (TextView) this.findViewById(R.id.tips_num);
        nextIcon =(ImageView) this.findViewById(R.id.next_icon);
    }

    public void setData(int icon, String title) {
        setItemIcon(icon);
        setItemTitle(title);
    }

    public void setData(int icon, String title, String notify) {
        setItemIcon(icon);
        setItemTitle(title);
        setItemNotify(notify);
    }

    public void setItemIcon(int icon) {
        // Resource id 0 means no icon and hides the view; a later nonzero id sets the image
        // without changing its visibility.
        if (icon == 0) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageResource(icon);
        }
    }

    public void setItemTitle(String title) {
        titleText.setText(title);
    }

    public void setItemNotify(String notify) {
        // Null or empty notify text hides the text and shows the arrow instead; nextIcon is null
        // when the layout has no next_icon view, hence the checks.
        if (!TextUtils.isEmpty(notify)) {
            notifyText.setText(notify);
            notifyText.setVisibility(VISIBLE);
            if(nextIcon!=null){
                nextIcon.setVisibility(GONE);
            }
        } else {
            notifyText.setText("");
            notifyText.setVisibility(GONE);
            if(nextIcon!=null){
                nextIcon.setVisibility(VISIBLE);
            }
        }
    }

    public void setItemNotifyColor(int color) {
        notifyText.setTextColor(color);
    }

    public void setNewVerTips(boolean newVerTips) {
        if (newVerTips) {
            newVerTipsText.setVisibility(VISIBLE);
        } else {
            newVerTipsText.setVisibility(GONE);
        }
    }

    public void setTips(boolean showTips) {
        if (showTips) {
            tipsText.setVisibility(VISIBLE);
            tipsNumText.setVisibility(GONE);
        } else {
            tipsText.setVisibility(GONE);
            tipsNumText.setVisibility(GONE);
        }
    }

    public void setNumTips(boolean showTips, int num) {
        if (showTips) {
            tipsNumText.setVisibility(VISIBLE);
            // The number is shown as plain decimal text, so 3 shows "3"; the plain badge is hidden
            // so only one badge is up.
            tipsNumText.setText("" + num);
            tipsText.setVisibility(GONE);
        } else {
            // Turning off the number badge also hides the plain badge.
            tipsText.setVisibility(GONE);
            tipsNumText.setVisibility(GONE);
        }
    }


    private ImageView iconView;
    private TextView titleText;
    private TextView notifyText;
    private TextView newVerTipsText;
    private TextView tipsText;
    private TextView tipsNumText;
    private ImageView nextIcon;
}
