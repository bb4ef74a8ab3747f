/*
 * Shows a message bubble in a drop-down PopupWindow under an anchor view, choosing the left or
 * right bubble background. A delayed task closes it after 4 seconds if it is still attached and
 * showing, and dismiss can close it earlier.
 */
package com.nornedex.infomation.activity.views;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nornedex.infomation.R;

public class MessagePopup {
    private PopupWindow popupWindow;
    AttachTextView textView;

    public MessagePopup(boolean isLeft, View anchor, String message) {
        // Inflated with a null parent because the PopupWindow provides the container.
        View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.message_pop_windows_view, null);
        textView = (AttachTextView) contentView.findViewById(R.id.tv_content);
        textView.setBackgroundResource(isLeft ? R.drawable.message_bg_left : R.drawable.message_bg_right);
        textView.setText(message);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a touch outside the bubble
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, 0, 0);

        // 4秒后若仍显示则自动关闭
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismissal is skipped if the text view is no longer attached to a window or the
                // popup has already closed.
                if (textView != null && textView.isAttached() && popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 4000);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
