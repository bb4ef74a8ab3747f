/*
 * A text view that applies the shared typeface from FontUtils in every constructor, so both
 * XML-inflated and code-built instances get it.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nornedex.infomation.utils.FontUtils;

public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
        applyFont();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    void applyFont() {
        // The application context is passed, so typeface loading does not depend on the hosting
        // Activity.
        Typeface t= FontUtils.getTypeface(getContext().getApplicationContext());
        // When FontUtils returns null, the default typeface stays.
        if(t!=null) {
            setTypeface(t);
        }
    }
}
