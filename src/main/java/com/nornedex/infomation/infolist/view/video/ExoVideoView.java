/*
 * Draws the shared list player's video into a TextureView. The constructor takes the player from
 * ListSession and registers this view as its size listener. When the texture becomes available,
 * the view wraps it in a Surface. It hands that Surface to the player at once only if
 * setShowVideoOnSurfaceAvailable(true) was called; otherwise attachSurface or regaining window
 * focus hands it over later. Size changes rescale the texture to fit the view, and short taps are
 * reported to the click listener.
 */
package com.nornedex.infomation.infolist.view.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.nornedex.infomation.infolist.player.ListSession;
import com.nornedex.infomation.infolist.player.VideoPlayer;
import com.nornedex.infomation.infolist.player.VideoSizeListener;
import com.nornedex.infomation.utils.DensityUtils2;

public class ExoVideoView extends TextureView implements TextureView.SurfaceTextureListener, VideoSizeListener {

    private VideoPlayer player;

    private Surface surface;

    private float downX;
    private float downY;

    private boolean showOnSurfaceAvailable;

    private OnVideoClickListener videoClickListener;

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The player comes from ListSession rather than being created here.
        player = ListSession.getInstance().getPlayer();
        player.setVideoSizeListener(this);
        setSurfaceTextureListener(this);
    }

    public void setShowVideoOnSurfaceAvailable(boolean showOnSurfaceAvailable) {
        this.showOnSurfaceAvailable = showOnSurfaceAvailable;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    /**
     * Does nothing until the texture is available, because surface is null before then.
     */
    public void attachSurface() {
        if (player != null && surface != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface is kept so attachSurface and focus changes can reuse it.
        surface = new Surface(surfaceTexture);
        if (showOnSurfaceAvailable) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {}

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is told first, before the surface it may be drawing into is released.
        player.onSurfaceDestroyed();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}

    // Fits the video into the view while keeping its aspect ratio
    private void adjustVideoTransform(int width, int height) {
        // TextureView stretches content to the view by default. The preScale undoes that, the
        // translate centres the content at its native size, and the postScale fits it around the
        // centre. For example, a 1080x1920 view and a 1920x1080 video give a translate of (-420,
        // 420) and a scale of 0.5625, so the video ends up 1080x607.5 and centred.
        Matrix m = new Matrix();
        float scale1 = (float) getWidth() / width;
        float scale2 = (float) getHeight() / height;
        // Taking the minimum keeps the whole frame visible, leaving bars on one axis instead of
        // cropping.
        float scale = Math.min(scale1, scale2);
        m.preTranslate((getWidth() - width) / 2, (getHeight() - height) / 2);
        m.preScale(width / (float) getWidth(), height / (float) getHeight());
        m.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
        setTransform(m);
        postInvalidate();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        adjustVideoTransform(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release within 10 dp of the press on both axes counts as a tap; larger moves
                // are ignored.
                if (Math.max(Math.abs(event.getX() - downX), Math.abs(event.getY() - downY)) < DensityUtils2.dp2px(10.0F))  {
                    if (videoClickListener != null) {
                        videoClickListener.onClickVideo();
                    }
                }
                break;
        }
        // Returning true consumes every event, so the view keeps receiving the gesture through
        // ACTION_UP.
        return true;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        videoClickListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining window focus hands the kept surface back to the player, under the same flag as
        // texture creation.
        if (hasWindowFocus && showOnSurfaceAvailable && surface != null) {
            player.setSurface(surface);
        }
    }

    public interface OnVideoClickListener {
        void onClickVideo();
    }
}
