/*
 * Full-screen preview of one image, opened from a thumbnail. It reads its launch state from the
 * Intent, animates the photo in from the thumbnail's Rect once the first layout pass is done, and
 * loads the full bitmap with Glide. A static drawable that the caller sets beforehand serves as
 * Glide's placeholder and error image. A tap, SmoothImageView's transform-out callback or the back
 * key each lead to exitWithAnimation, which plays transformOut and then calls finishActivity.
 * finishActivity returns the position with RESULT_CODE_CHANGE_STATUS only when the check button's
 * state differs from the one the activity was launched with.
 */
package com.nornedex.infomation.user.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.PublishImageBean;
import com.nornedex.infomation.activity.views.statusbar.StatusBarUtils;
import com.nornedex.infomation.infolist.view.photoview.SmoothImageView;

/*
图片预览页面
 */
public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Intent extra key for the thumbnail's on-screen Rect; ImageSelectorActivity writes it under
     * this same constant.
     */
    public static final String KEY_RECT = "rect";
    /**
     * Serves as the result code sent back when the check state changed, and ImageSelectorActivity
     * also uses it as the request code when it starts this activity.
     */
    public static int RESULT_CODE_CHANGE_STATUS = 1000;
    /**
     * A bitmap with either side at or above this value goes to setLongImageBitmap instead of
     * setImageBitmap; for example, 1080x4000 qualifies and 3999x3999 does not.
     */
    public static final int OPGL_MAX_TEXTURE = 4000; // 加载图片长(宽)阈值
    /**
     * Static handoff slot that a caller may fill before starting this activity; onCreate takes its
     * current state and clears it, and onDestroy clears it again.
     */
    public static Drawable drawable;
    private int position;

    private Rect thumbRect;
    private PublishImageBean imageBean;
    private ImageView closeButton,checkButton;
    private LottieAnimationView loadingView;
    /**
     * When this is non-null, loadImage uses it as both placeholder and error image; otherwise it
     * builds a thumbnail request instead.
     */
    private Drawable currentDrawable;
    private SmoothImageView photoView;
    private FrameLayout rootView;
    private RequestManager requestManager;
    private View mContentView;
    private String from;
    /**
     * When false, trying to turn the check on shows the max-number toast instead of selecting.
     */
    private boolean canSelect;
    private int maxNum;
    private RelativeLayout titleBar;
    /**
     * Check state at launch; finishActivity compares it with the button's state to decide whether
     * to set a result.
     */
    private boolean checked;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this,0);
        setContentView(R.layout.activity_my_image_preview);
        // Glide.with(activity) ties requests to this activity's lifecycle.
        requestManager = Glide.with(this);

        // A missing extra falls back as follows: can_select to true, max_num and position to 0,
        // and checked to false.
        thumbRect = getIntent().getParcelableExtra(KEY_RECT);
        imageBean = (PublishImageBean) getIntent().getSerializableExtra("data");
        checked = getIntent().getBooleanExtra("checked",false);
        position = getIntent().getIntExtra("position",0);
        from = getIntent().getStringExtra("from");
        canSelect = getIntent().getBooleanExtra("can_select",true);
        maxNum = getIntent().getIntExtra("max_num",0);

        if (drawable != null) {
            // Locks the shared static drawable while reading getCurrent(), which for state or
            // level drawables returns the layer currently shown.
            synchronized (drawable) {
                currentDrawable = drawable.getCurrent();
            }
        }
        // Cleared unconditionally so that a later launch cannot pick up this launch's drawable.
        drawable = null;
        initViews();

    }



    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        mContentView = findViewById(R.id.fullscreen_content);
        // Sets low-profile, immersive-sticky fullscreen while previewing; exitWithAnimation
        // switches back to visible flags.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        rootView = (FrameLayout) findViewById(R.id.rootView);
        photoView = (SmoothImageView) findViewById(R.id.photo);
        closeButton = (ImageView) findViewById(R.id.title_bar_back);
        checkButton = (ImageView) findViewById(R.id.title_bar_check);

        closeButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        checkButton.setSelected(checked);
        // The thumbnail bounds are only handed to SmoothImageView when the caller supplied a Rect.
        if (thumbRect != null) {
            photoView.setThumbRect(thumbRect);
        }

        loadingView = (LottieAnimationView) rootView.findViewById(R.id.loading_view);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithAnimation();
            }
        });

        // SmoothImageView's transform-out callback takes the same exit path as a tap.
        photoView.setTransformOutListener(new SmoothImageView.TransformOutListener() {
            @Override
            public void onTransformOut() {
                exitWithAnimation();
            }
        });

        photoView.setMediumScale(1.5f);
        photoView.setAlphaChangeListener(new SmoothImageView.AlphaChangeListener() {
            @Override
            public void onAlphaChange(int alpha) {
                // Alpha 0..255 is scaled to 0..1 for applyAlpha; for example, 128 becomes about
                // 0.502, which maps back to 128 and gives a background of 0x80000000.
                rootView.setBackgroundColor(applyAlpha(alpha / 255.f, Color.BLACK));

            }
        });

        // When launched from publish_mood the check button is hidden, so the image can only be
        // viewed there.
        if(from.equals("publish_mood")){
            checkButton.setVisibility(View.GONE);
        }

        // Waits for layout so that view sizes are known before transformIn; the listener removes
        // itself first, so the in-animation runs only once.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ImagePreviewActivity.this.setupTransformComplete();

            }
        });


        // 执行资源加载
        startLoad();

    }

    private static boolean isLongImage(int width, int height) {
        return height >= OPGL_MAX_TEXTURE || width >= OPGL_MAX_TEXTURE;
    }

    /**
     * Clamps alpha*255 into 0..255 and places it in the top byte over the color's RGB; for
     * example, 1.0 with BLACK gives 0xFF000000, and 1.5 is clamped to 255.
     */
    private static int applyAlpha(float alpha, int color) {
        int alphaBytes = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return (color & 0x00FFFFFF) + (alphaBytes << 24);
    }

    private void setupTransformComplete() {
        if (photoView != null) {
            // Rebuilds the request manager if it was dropped, since Glide is used after the
            // transform.
            if (requestManager == null) {
                requestManager = Glide.with(this);
            }

            // When the transform completes, the background becomes opaque black and the title bar
            // fades in.
            photoView.transformIn(new SmoothImageView.TransformCompleteListener() {
                @Override
                public void onTransformComplete(SmoothImageView.TransformInfo info) {
                    rootView.setBackgroundColor(Color.BLACK);
                    setTitleBarVisible(true);
                }});
        }
    }

    private void exitWithAnimation() {

        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Ignored while a transform is running, so repeated taps or back presses cannot start a
        // second transformOut.
        if (!isTransforming()) {
            setRootBackground(0);
            setTitleBarVisible(false);

            // Stops an animated GIF before the shrink animation begins.
            if (photoView.getDrawable() != null && photoView.getDrawable() instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) photoView.getDrawable();
                gifDrawable.stop();
            }
            
            // The activity finishes only from the completion callback, after transformOut has
            // played.
            photoView.transformOut(new SmoothImageView.TransformCompleteListener() {
                @Override
                public void onTransformComplete(SmoothImageView.TransformInfo info) {
                    finishActivity();
                }
            });
        }
        
    }

    private void setRootBackground(int color) {
        rootView.setBackgroundColor(color);
    }

    private void startLoad() {
        loadImage();
    }

    private void loadImage() {

            if (requestManager != null) {
                if (currentDrawable != null) {
                    // Integer.MIN_VALUE is Glide's original-size value, so the bitmap is not
                    // downscaled to the view's size.
                    requestManager.load(imageBean.url).asBitmap().clone()
                            .error(currentDrawable).placeholder(currentDrawable)
                            .override(Integer.MIN_VALUE,Integer.MIN_VALUE).listener(
                            new RequestListener<String ,Bitmap>(){

                                @Override
                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Shows the loading view on failure; returning false lets
                                    // Glide still apply the error drawable.
                                    loadingView.setVisibility(View.VISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // The result is applied only when it belongs to the current
                                    // image's URL; returning true tells Glide the listener has set
                                    // the image itself.
                                    if (loadingView != null && photoView != null
                                            && resource != null && imageBean != null
                                            && model != null && imageBean.url.equals(model)) {
                                        // Long images are handed to setLongImageBitmap, which
                                        // hides the loading view through its Runnable once the
                                        // image is ready; this is skipped while the activity is
                                        // finishing.
                                        if (isLongImage(resource.getWidth(),resource.getHeight())&&!isFinishing()) {
                                            photoView.setLongImageBitmap(resource, new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingView != null) {
                                                    loadingView.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                        } else {
                                            photoView.setImageBitmap(resource);
                                            loadingView.setVisibility(View.GONE);
                                        }
                                        return true;
                                    }
                                    return false;
                                }

                            }).into(photoView);

                } else { //缩略图

                    // Thumbnail request for the same URL at original size, passed to the main
                    // request through thumbnail().
                    BitmapRequestBuilder<String,Bitmap> thumbnailRequest = requestManager.load(imageBean.url)
                            .asBitmap().clone().override(Integer.MIN_VALUE, Integer.MIN_VALUE);

                        requestManager.load(imageBean.url).asBitmap().clone().override(Integer.MIN_VALUE,Integer.MIN_VALUE)
                            .thumbnail(thumbnailRequest).listener(new RequestListener() {

                                @Override
                                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                    loadingView.setVisibility(View.VISIBLE);

                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // This raw listener receives an Object, hence the instanceof
                                    // Bitmap check before the cast.
                                    if (loadingView != null && photoView != null
                                            && resource != null && resource instanceof Bitmap && imageBean != null
                                            && model != null && imageBean.url.equals(model)) {
                                        Bitmap bitmap = (Bitmap) resource;
                                        if (isLongImage(bitmap.getWidth(), bitmap.getHeight()) &&!isFinishing()) {
                                            photoView.setLongImageBitmap(bitmap, new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingView != null) {
                                                        loadingView.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        } else {
                                            photoView.setImageBitmap(bitmap);
                                            loadingView.setVisibility(View.GONE);
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                            }).into(photoView);

                }
            }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the exit animation and the event is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoView != null) {
            // Lets SmoothImageView free what it holds; the static slot and the Rect are cleared as
            // well.
            photoView.release();
        }
        drawable = null;
        thumbRect = null;
    }

    private boolean isTransforming() {
       return photoView != null && photoView.isTransforming();
    }

    private void finishActivity() {
        // No setResult when the state is unchanged, so the caller receives the default
        // RESULT_CANCELED.
        if(checked != checkButton.isSelected()){
            Intent intent = new Intent();
            intent.putExtra("position",position);
            setResult(RESULT_CODE_CHANGE_STATUS,intent);
        }
        finish();
        // Suppresses the system exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back:
                // The title-bar back button finishes without the transformOut animation.
                finishActivity();
                break;
            case R.id.title_bar_check:
                boolean isSelected = checkButton.isSelected();
                // Turning the check on is blocked when canSelect is false and a toast shows maxNum
                // instead; turning it off is always allowed.
                if(!isSelected && !canSelect)
                    Toast.makeText(this,getString(R.string.message_max_num,""+maxNum),Toast.LENGTH_LONG).show();
                else
                checkButton.setSelected(!isSelected);
                break;
        }
    }

    /**
     * Showing fades the bar to 0.8 alpha over 300 ms; hiding sets alpha to 0 at once.
     */
    private void setTitleBarVisible(boolean isVisible) {
        if (isVisible) {
            titleBar.animate().alpha(0.8f).setDuration(300).start();
        } else {
            titleBar.setAlpha(0f);
        }
    }
}
