package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView for a card's long text: beyond six lines the text is cut and ends in "…全文"; tapping
 * that label shows the whole text followed by "收起", which folds it again. Taps elsewhere on the
 * text are left to the card.
 */
public class ExpandTextView extends TextView {

    private static final int COLLAPSED_LINES = 6;
    private static final String ELLIPSIS = "…";
    private static final String EXPAND_LABEL = "全文";
    private static final String COLLAPSE_LABEL = "收起";
    private static final int LABEL_COLOR = 0xFF00A6FF;

    private String content;
    private boolean expanded = false;
    /** text width the shown text was cut for; 0 when it must be cut again */
    private int cutWidth = 0;
    /** where the label stands in the shown text; -1 when there is none */
    private int labelStart = -1;
    private int labelEnd = -1;
    private boolean labelPressed = false;
    /** set while this class itself sets the text */
    private boolean showingContent = false;

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows content folded. The cut is made once the view's width is known.
     */
    public void setExpandContent(String content) {
        this.content = content == null ? "" : content;
        expanded = false;
        cutWidth = 0;
        labelStart = labelEnd = -1;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            applyContent(width);
        } else {
            showText(this.content, BufferType.NORMAL);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (content != null && width > 0 && width != cutWidth
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            applyContent(width);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyContent(int width) {
        cutWidth = width;
        labelStart = labelEnd = -1;
        StaticLayout full = new StaticLayout(content, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (full.getLineCount() <= COLLAPSED_LINES) {
            showText(content, BufferType.NORMAL);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (expanded) {
            text.append(content).append(' ');
        } else {
            // The last shown line is shortened until it holds the ellipsis and the label too.
            int lineStart = full.getLineStart(COLLAPSED_LINES - 1);
            int end = full.getLineEnd(COLLAPSED_LINES - 1);
            float suffixWidth = getPaint().measureText(ELLIPSIS + EXPAND_LABEL);
            while (end > lineStart && (content.charAt(end - 1) == '\n'
                    || getPaint().measureText(content, lineStart, end) + suffixWidth > width)) {
                end--;
            }
            text.append(content, 0, end).append(ELLIPSIS);
        }
        labelStart = text.length();
        text.append(expanded ? COLLAPSE_LABEL : EXPAND_LABEL);
        labelEnd = text.length();
        text.setSpan(new ForegroundColorSpan(LABEL_COLOR), labelStart, labelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showText(text, BufferType.SPANNABLE);
    }

    private void showText(CharSequence text, BufferType type) {
        showingContent = true;
        try {
            super.setText(text, type);
        } finally {
            showingContent = false;
        }
    }

    /**
     * Text set from outside (plain setText) replaces the folded content, which is then forgotten.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!showingContent) {
            content = null;
            cutWidth = 0;
            labelStart = labelEnd = -1;
        }
        super.setText(text, type);
    }

    private boolean isOnLabel(MotionEvent event) {
        Layout layout = getLayout();
        if (labelStart < 0 || layout == null) {
            return false;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        return offset >= labelStart && offset <= labelEnd;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                labelPressed = isOnLabel(event);
                if (labelPressed) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (labelPressed) {
                    labelPressed = false;
                    if (isOnLabel(event)) {
                        expanded = !expanded;
                        cutWidth = 0;
                        requestLayout();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (labelPressed) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (labelPressed) {
                    labelPressed = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
