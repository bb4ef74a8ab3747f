/*
 * Reads one float from the CustomRadioImage styleable when constructed. onMeasure uses it to turn
 * the offered width into an exact height spec.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nornedex.infomation.R;

/**
 * ImageView whose height is its width divided by a ratio
 */
public class RadioImageView extends ImageView {


    /**
     * Defaults to 1, which gives a square view, when no attribute is supplied.
     */
    float ratio = 1;

    public RadioImageView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public RadioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public RadioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRadioImage, defStyle, 0);
        // Index 0 is the first attribute in CustomRadioImage. The default of 1 also covers the
        // constructor that passes a null AttributeSet.
        ratio = typedArray.getFloat(0, 1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The spec's size is used whatever its mode. Width 600 with ratio 1.5 gives an exact
        // height of 400, and the width spec is passed on unchanged.
        int radioWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) / ratio);
        int radioWidthSpec = MeasureSpec.makeMeasureSpec(radioWidth, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, radioWidthSpec);
    }

}
