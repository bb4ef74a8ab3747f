/*
 * An ImageView that fills its box by crop-scaling but pins very tall images to the top instead of
 * centring them. On each frame change, setFrame compares the drawable's shape with the screen. It
 * picks MATRIX for a long image or CENTER_CROP otherwise, lets ImageView apply the new bounds, and
 * then has updateImageMatrix build a scale-and-translate matrix from the padded view size.
 * getExWidth and getExHeight feed both steps with the bitmap's pixel size where there is one, or
 * the intrinsic size otherwise.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

public class TopCropImageView extends ImageView {

    /**
     * Chooses top alignment in updateImageMatrix, and is recomputed from the drawable's shape on
     * every setFrame.
     */
    boolean longImage = false;

    /**
     * Bitmap-backed drawables report their bitmap's pixel width rather than an intrinsic width,
     * and a missing drawable gives 0.
     */
    public int getExWidth() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap().getWidth();
        } else if (drawable instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) drawable).getBitmap().getWidth();
        } else {
            return drawable.getIntrinsicWidth();
        }
    }

    public int getExHeight() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap().getHeight();
        } else if (drawable instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) drawable).getBitmap().getHeight();
        } else {
            return drawable.getIntrinsicHeight();
        }
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopCropImageView(Context context) {
        super(context);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The scale type is set before super.setFrame so ImageView configures the drawable for the
        // new bounds in the right mode. The matrix is built afterwards because updateImageMatrix
        // reads getWidth and getHeight, which hold the new size only then.
        longImage = isLongImageShape();
        if (longImage) {
            setScaleType(ScaleType.MATRIX);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
        boolean changed = super.setFrame(l, t, r, b);
        updateImageMatrix();
        return changed;
    }

    // 图片按屏幕宽度缩放后高于屏幕时视为长图
    private boolean isLongImageShape() {
        boolean isLongImageShape = false;
        if (getDrawable() != null) {
            float exHeight = getExHeight();
            float exWidth = getExWidth();
            DisplayMetrics dm = new DisplayMetrics();
            Display mDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mDisplay.getRealMetrics(dm);
            } else {
                mDisplay.getMetrics(dm);
            }
            // Example: a 1080x1920 screen and a 600x1500 image give 1080 * 2.5 = 2700, which is
            // above 1920, so the image counts as long.
            if (dm.widthPixels * (exHeight / exWidth) > dm.heightPixels) {
                isLongImageShape = true;
            }
        }
        return isLongImageShape;
    }

    public void setLongImage(boolean isLongImage) {
        this.longImage = isLongImage;
    }

    // 按裁剪方式缩放，长图顶部对齐
    void updateImageMatrix() {
        // Does nothing until there is a drawable and the view has been laid out with a positive
        // size.
        if (getDrawable() == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Matrix matrix = getImageMatrix();
        if (matrix != null) {
            float scale;
            float dx = 0, dy = 0;
            int drawableWidth = getExWidth();
            int drawableHeight = getExHeight();
            final int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
            final int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
            // Cross-multiplied ratio test: a drawable that is relatively wider than the view is
            // scaled to the view height and centred horizontally, and any other drawable is scaled
            // to the view width. Example: a 400x400 drawable in a 1000x500 view takes the else
            // branch with scale 2.5 and height 1000, so dy is -250 when centred or 0 for a long
            // image.
            if (drawableWidth * vheight > vwidth * drawableHeight) {
                scale = (float) vheight / (float) drawableHeight;
                dx = (vwidth - drawableWidth * scale) * 0.5f;
            } else {
                scale = (float) vwidth / (float) drawableWidth;
                dy = longImage ? 0 : (vheight - drawableHeight * scale) * 0.5f;
            }
            matrix.setScale(scale, scale);
            matrix.postTranslate(Math.round(dx), Math.round(dy));
            setImageMatrix(matrix);
        }
    }

}
