/*
 * A LinearLayout row that shows one action-sheet entry's title in a TextView found among its
 * inflated children. create inflates it from tm_common_dialog_item, whose root must be this class
 * for the cast to hold.
 */
package com.nornedex.infomation.activity.views.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;

public class MXDialogItemView extends LinearLayout {
    TextView titleView;

    public MXDialogItemView(Context context) {
        super(context);
    }

    public MXDialogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXDialogItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflating against parent without attaching gives the row layout params of the parent's type,
     * while the caller decides when to add it.
     */
    public static MXDialogItemView create(Context context, ViewGroup parent) {
        return (MXDialogItemView) LayoutInflater.from(context)
                .inflate(R.layout.tm_common_dialog_item, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // titleView is found only here, after XML inflation, so setMenuTitle needs a view built by
        // inflation rather than by a bare constructor.
        this.titleView = ((TextView) findViewById(R.id.tv_mxdialog_common_item));
    }

    public void setMenuTitle(String title) {
        this.titleView.setText(title);
    }

    public void setMenu(ActionSheetDialog.MenuItem menuItem) {
        setMenuTitle(menuItem.getTitle());
    }
}
