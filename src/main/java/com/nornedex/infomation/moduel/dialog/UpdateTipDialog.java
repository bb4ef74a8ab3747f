/*
 * Builds and shows an update tip dialog: the caller constructs it with a theme style, then calls
 * showDialog with a layout. showDialog sets the content, centres the window, sizes it to a
 * fraction of the screen width, looks up the title, version, content, close and confirm views into
 * public fields, and shows it. Those fields stay null until showDialog has run, so callers fill
 * them only afterwards.
 */
package com.nornedex.infomation.moduel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.utils.DisplayUtils;

public class UpdateTipDialog extends Dialog{

    private Context context;
    private int animationStyle = 0;
    private Window dialogWindow = null;
    /**
     * Fraction of the screen width given to the dialog; on a 1080 px screen (int)(1080 *
     * 0.85714287) gives 925 px.
     */
    private float widthRatio = 0.85714287F;

    public TextView titleView, titleVersionView, contentView;
    public View closeLayout;
    public Button sureButton;

    public UpdateTipDialog(Context context, int style) {

        super(context, style);
        this.context = context;
    }

    public void showDialog(int layoutResID, int offsetX, int offsetY) {
        this.setContentView(layoutResID);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        window.setGravity(Gravity.CENTER);

        int width = (int) (DisplayUtils.getScreenWidth() * widthRatio);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        // Lookups must follow setContentView; an id absent from the given layout leaves its field
        // null.
        sureButton = (Button) findViewById(R.id.new_sure_btn);

        titleView = (TextView) findViewById(R.id.dialog_title);
        titleVersionView = (TextView) findViewById(R.id.dialog_title_ver);
        contentView = (TextView) findViewById(R.id.dialog_content);

        closeLayout = findViewById(R.id.close_dialog_layout);

        this.show();
    }
}
