/*
 * Base activity that gives subclasses a Glide RequestManager bound to its lifecycle and picks the
 * window transition for every startActivity by the target class. Explicit intents to the image
 * full-screen and topic search activities open without animation, the video full-screen activity
 * fades, and any other intent slides. finish also uses the slide pair.
 */
package com.nornedex.infomation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.infolist.activity.VideoFullScreenActivity;

public class AnimationBaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate has run, so subclasses should use it only after calling super.onCreate.
     */
    protected RequestManager glideRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glideRequests = Glide.with(this);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // overridePendingTransition has to follow the start call for it to apply to that
        // transition.
        super.startActivity(intent, options);

        // Only explicit intents have a component; implicit intents fall through to the slide
        // animation.
        if(intent.getComponent() != null && intent.getComponent().getClassName().equals(ImageFullScreenActivity.class.getName())){
            //跳转至图片详情
            overridePendingTransition(0, 0);
        }else if(intent.getComponent() != null && intent.getComponent().getClassName().equals(VideoFullScreenActivity.class.getName())){
            //跳转至视频详情
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }else if(intent.getComponent() != null && intent.getComponent().getClassName().equals(TopicSearchActivity.class.getName())){
            //跳转搜索
            overridePendingTransition(0, 0);
        }else{
            //普通Activity切换动画
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Closing uses the same slide pair as a normal open.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
