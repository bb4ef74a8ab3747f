/*
 * Wraps a full-screen Dialog around a layout supplied by the caller. The constructor inflates that
 * layout and looks up red_packet_quit at once, so the layout must contain it; that view dismisses
 * the dialog. setContent and setOnButtonClickListener look up red_packet_content and
 * red_packet_button in the same window when they are called.
 */
package com.nornedex.infomation.activity.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nornedex.infomation.R;

public class RedPacketDialog {

    private Context context;
    private Dialog dialog;
    private Window window;

    public RedPacketDialog(Context context, int theme, int layoutId) {
        this.context = context;

        dialog = new Dialog(this.context, theme);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        window = dialog.getWindow();

        View contentView = LayoutInflater.from(this.context).inflate(layoutId, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        window.setContentView(contentView);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // MATCH_PARENT in both dimensions makes the window, and so the inflated layout, fill the
        // whole screen.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);

        window.findViewById(R.id.red_packet_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        this.dialog.show();
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * text replaces what the red_packet_content TextView shows. It works before or after show,
     * because the view exists from construction.
     */
    public void setContent(String text) {
        ((TextView)window.findViewById(R.id.red_packet_content)).setText(text);
    }

    /**
     * listener must be non-null. The boolean from onButtonClick is ignored, and the dialog stays open
     * unless the listener dismisses it.
     */
    public void setOnButtonClickListener(final RedPacketClickListener listener) {
        window.findViewById(R.id.red_packet_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClick(v);
            }
        });
    }

    public interface RedPacketClickListener {
        boolean onButtonClick(View v);
    }
}
