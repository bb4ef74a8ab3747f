/*
 * A Lottie animation view used as the video control button. It switches between a running loading
 * animation and static play, pause or replay icons by status code.
 */
package com.nornedex.infomation.infolist.view.video;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.nornedex.infomation.R;

public class VideoButtonView extends LottieAnimationView {

    // 1 runs the loading animation; 2, 3 and 4 show the play, pause and replay icons
    private int buttonStatus = 3;

    public VideoButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getButtonStatus() {
        return buttonStatus;
    }

    /**
     * A call with the current status is ignored, so repeating status 1 does not restart the
     * animation. A status outside 1–4 pauses the animation and sets image resource 0.
     */
    public void setButtonStatus(int status) {
        if (buttonStatus != status) {
            buttonStatus = status;
            if (buttonStatus == 1) {
                playAnimation();
            } else {
                pauseAnimation();
                int imgRes = 0;
                switch (status) {
                    case 2:
                        imgRes = R.mipmap.icon_video_play;
                        break;
                    case 3:
                        imgRes = R.mipmap.icon_video_pause;
                        break;
                    case 4:
                        imgRes = R.mipmap.icon_video_replay;
                        break;
                }
                setImageResource(imgRes);
            }
        }
    }

}
