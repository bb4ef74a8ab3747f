/*
 * Title bar with a left button, a right button and a title, inflated from the title_bar layout
 * into this RelativeLayout. The constructor reads images and texts from the TilteBar styleable,
 * applies them, makes the title bold and routes both button clicks to one ButtonClickListener.
 * That listener is supplied later through setOnBtnClickListener, so it has to be set before the
 * user can tap either button.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.infomation.R;

public class TitleBar extends RelativeLayout {

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private ButtonClickListener clickListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        leftButton = (Button) findViewById(R.id.title_bar_left_btn);
        rightButton = (Button) findViewById(R.id.title_bar_right_btn);
        titleView = (TextView) findViewById(R.id.title_bar_title);
        // Attributes are read by position in the TilteBar styleable: 0 and 1 hold the background
        // resources, 2 the title and 5 the right-button text; a missing resource yields 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TilteBar);

        int leftDrawable = typedArray.getResourceId(0, 0);
        int rightDrawable = typedArray.getResourceId(1, 0);
        String title = typedArray.getString(2);
        String rightText = typedArray.getString(5);
        int backColor = typedArray.getResourceId(3, 0);
        int backDrawable = typedArray.getResourceId(4, 0);
        typedArray.recycle();

        // A resource id of 0 removes the button's background.
        leftButton.setBackgroundResource(leftDrawable);
        // The right button's background comes from attribute index 1.
        rightButton.setBackgroundResource(rightDrawable);
        rightButton.setText(rightText);
        titleView.setText(title);

        // Bold is applied in code, so it overrides any typeface the layout gave the title.
        Typeface typeFace = Typeface.defaultFromStyle(Typeface.BOLD);
        titleView.setTypeface(typeFace);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onLeftClick();
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onRightClick();
            }
        });

    }

    /**
     * GONE is used rather than INVISIBLE, so a hidden button gives up its space in the layout.
     */
    public void setLeftBtnVisible(boolean visible) {
        if (visible) {
            leftButton.setVisibility(VISIBLE);
        } else {
            leftButton.setVisibility(GONE);
        }
    }

    public void setRightBtnVisible(boolean visible) {
        if (visible) {
            rightButton.setVisibility(VISIBLE);
        } else {
            rightButton.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnBtnClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ButtonClickListener {
        void onLeftClick();

        void onRightClick();
    }
}
