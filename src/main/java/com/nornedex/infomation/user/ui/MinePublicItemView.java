/*
 * Draws one row of the user menu: an icon, a title, an optional note, a new-version marker and a
 * badge shown either as a plain tip or as a number. Child views are found once, in
 * onFinishInflate, so each setter works only after inflation is done. setTips and setNumTips keep
 * the plain tip and the number badge from showing at the same time.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;

public class MinePublicItemView extends RelativeLayout {
    private ImageView itemIcon;
    private TextView itemTitle;
    private TextView itemNotify;
    private TextView newVerTips;
    private TextView tips;
    private TextView numTips;

    public MinePublicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Finds the child views by id in the inflated layout; until this runs every field is null and
     * any setter would throw NullPointerException.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemIcon = (ImageView)findViewById(R.id.itemIcon);
        itemTitle = (TextView)findViewById(R.id.itemTitle);
        itemNotify = (TextView)findViewById(R.id.itemNotify);
        newVerTips = (TextView)findViewById(R.id.new_ver_tips);
        tips = (TextView)findViewById(R.id.tips);
        numTips = (TextView)findViewById(R.id.tips_num);
    }

    public void setData(int imgId, String titleVal) {
        this.setItemIcon(imgId);
        this.setItemTitle(titleVal);
    }

    public void setData(int imgId, String titleVal, String textVal) {
        this.setItemIcon(imgId);
        this.setItemTitle(titleVal);
        this.setItemNotify(textVal);
    }

    public void setItemIcon(int imgId) {
        itemIcon.setImageResource(imgId);
    }

    public void setItemTitle(String textVal) {
        itemTitle.setText(textVal);
    }

    /**
     * Null or empty text clears the note and sets it to GONE so it takes no space; any other text
     * shows it.
     */
    public void setItemNotify(String text) {
        if (!TextUtils.isEmpty(text)) {
            itemNotify.setText(text);
            itemNotify.setVisibility(View.VISIBLE);
        } else {
            itemNotify.setText("");
            itemNotify.setVisibility(View.GONE);
        }
    }

    public void setNewVerTips(boolean show) {
        if (show) {
            newVerTips.setVisibility(View.VISIBLE);
        } else {
            newVerTips.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the plain tip hides the number badge; hiding it hides both views.
     */
    public void setTips(boolean show) {
        if (show) {
            tips.setVisibility(View.VISIBLE);
            numTips.setVisibility(View.GONE);
        } else {
            tips.setVisibility(View.GONE);
            numTips.setVisibility(View.GONE);
        }
    }

    public void setNumTips(boolean show, int num) {
        if (show) {
            numTips.setVisibility(View.VISIBLE);
            // The count is shown as given, e.g. 12 shows "12"; this method does no capping or zero
            // check.
            numTips.setText(num + "");
            tips.setVisibility(View.GONE);
        } else {
            tips.setVisibility(View.GONE);
            numTips.setVisibility(View.GONE);
        }
    }
}
