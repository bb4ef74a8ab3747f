/*
 * Paints a separately held background ImageView behind the layout's children, clipped to the
 * visible area and shifted down by imageOffset, so the image can move while the children stay in
 * place.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CropRelativeLayout extends RelativeLayout {
    ImageView topicBg;
    int imageOffset = 0;

    public CropRelativeLayout(Context context) {
        super(context);
    }

    public CropRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTopicBg(ImageView imageView) {
        topicBg = imageView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The image is drawn only while it has a parent, and before the children so it lies
        // beneath them; save and restore keep the clip and translation off the children.
        if(topicBg != null && topicBg.getParent() != null) {
            canvas.save();
            canvas.clipRect(getScrollX(), getScrollY(),
                    getScrollX()+getRight() - getLeft(), getScrollY()+getBottom()-getTop());
            canvas.translate(0,imageOffset);
            topicBg.draw(canvas);
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Stores the image's vertical shift in pixels and redraws.
     */
    public void setImageRadio(int value) {
        imageOffset = value ;
        invalidate();
    }
}
