/*
 * Shows a notification guide in its own activity. startGuideWindowActivity runs a GuideLauncher
 * only when RomUtils.isOppoRomVersionAtLeast3 passes; the launcher starts this activity in a new
 * task with the guide type as an int extra. onCreate reads that type, zeroes the decor padding
 * and, for GUIDE_OPPO, inflates the guide at full width; any other type leaves the activity with
 * no content. A tap on the guide, a pause or a stop all finish it.
 */
package com.nornedex.infomation.moduel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.nornedex.infomation.R;
import com.nornedex.infomation.utils.RomUtils;

public class CommonGuideActivity extends Activity {

    public static final int GUIDE_OPPO = 1;

    private Intent intent;
    private WindowManager.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        // A missing extra yields -1, which reaches the switch's default branch and shows nothing.
        int type = intent.getIntExtra("type", -1);

        layoutParams = getWindow().getAttributes();
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        showGuideView(type);
    }

    private void showGuideView(int type) {

        switch (type) {
            case GUIDE_OPPO:
                View view = View.inflate(this, R.layout.open_notify_guide, null);
                // The window's own attributes are reused with width set to MATCH_PARENT, so the
                // guide spans the screen width.
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                setContentView(view, layoutParams);
                view.setOnClickListener(new CloseClickListener(this));
                break;
            default:
                break;
        }
    }

    public static void startGuideWindowActivity(Context context, int guideType) {
        if (RomUtils.isOppoRomVersionAtLeast3()) {
            GuideLauncher launcher = new GuideLauncher(context, guideType);
            launcher.run();
        }
    }

    /**
     * Finishing in both onPause and onStop means the guide never stays behind once the user leaves
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    static class GuideLauncher implements Runnable {

        private Context context;
        private int type;

        public GuideLauncher(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        @Override
        public void run() {
            try {
                Intent intent = new Intent(context, CommonGuideActivity.class);
                intent.putExtra("type", type);
                // FLAG_ACTIVITY_NEW_TASK is set because the given context need not be an Activity,
                // and starting an activity from a non-Activity context requires it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class CloseClickListener implements View.OnClickListener {

        private CommonGuideActivity activity;

        public CloseClickListener(CommonGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

}
