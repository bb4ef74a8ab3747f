/*
 * Draws the page titles of a ViewPager's adapter as one row that slides with the pager, keeping
 * the selected title centered, enlarged and underlined by a short bar. setupWithViewPager
 * registers for page changes and adapter data changes. Data changes rebuild the pooled Tab list in
 * populateTabs, while scroll callbacks only store position and offset and invalidate, so all
 * layout happens in draw. setUpRadio sets radioProgress from 0 to 1, which shrinks the row by up
 * to 10 percent, fades the other titles and the underline, and fades in one bar per tab. At
 * exactly 1, drawTabs draws every title at the center instead. A touch down selects the page whose
 * stored bounds it hits.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nornedex.infomation.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SmoothTabLayout extends View implements ViewPager.OnPageChangeListener {
    /**
     * Recycled Tab objects shared by every instance. clearTabs hands tabs back here and obtainTab
     * takes them out again; releases beyond the 16 slots are dropped.
     */
    private static final Pools.Pool<Tab> tabPool = new Pools.SynchronizedPool<Tab>(16);
    /**
     * Scratch rect that every title measurement writes into. Being static, it is shared by all
     * instances, so its value only holds right after a getTextBounds call.
     */
    public final static Rect textBounds = new Rect();
    ViewPager viewPager;
    float textSize;
    int textColor;
    OnTabSelectedListener tabSelectedListener;
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private DataSetObserver dataSetObserver;
    Paint textPaint = new Paint();
    /**
     * Horizontal spacing between title centers. draw and drawTabs set it to a third of the view
     * width on each frame and setupItemPosition sets it to a quarter; onTouchEvent reads whichever
     * was set last.
     */
    int tabWidth = 0;
    int centerX = 0;
    Paint indicatorPaint = new Paint();
    int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * scrollPosition and positionOffset are copied from onPageScrolled. An offset above 0 means a
     * drag between page scrollPosition and the page after it.
     */
    private int scrollPosition = 0;
    float positionOffset = 0.0f;
    private PagerAdapter adapter;
    private Tab selectedTab;
    /**
     * Set only by setUpRadio. At 0 the normal row is drawn, values toward 1 shrink it and fade in
     * the bar row, and exactly 1 switches draw to drawTabs.
     */
    float radioProgress = 0.0f;

    /**
     * Reused by onTouchEvent so no rect is allocated per touch.
     */
    Rect hitRect = new Rect();

    public SmoothTabLayout(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public SmoothTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public SmoothTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Attribute index 0 is the text color, default opaque white, and index 1 is the text size,
     * default 48 pixels. Both go onto textPaint, which draws the titles, the underline and the
     * bars alike.
     */
    public void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SmoothTab_Layout, defStyle, 0);

        textPaint.setAntiAlias(true);
        textColor = a.getColor(0, 0xFFFFFFFF);
        textSize = a.getDimension(1, 48);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // The view's own drawing runs first, so the titles paint on top of it.
        super.draw(canvas);
        // At exactly 1 the sliding row layout below is skipped entirely.
        if (radioProgress == 1) {
            drawTabs(canvas);
            return;
        }
        int paddingStart = getPaddingTop();
        int paddingEnd = getPaddingBottom();
        int contentHeight = getHeight() - paddingStart - paddingEnd;
        // With the selected title centered, this spacing puts its neighbours' centers at one sixth
        // and five sixths of the width.
        tabWidth = getWidth() / 3;
        centerX = getWidth()/2;
        int startX = centerX;

        // Nothing is drawn until populateTabs has picked a selected tab, which needs at least one
        // page.
        if (selectedTab == null || tabs.size() <= 0)
            return;
        int tabY = 0;
        int tabTextH = 0;
        canvas.save();
        //做缩放动画
        float scaleProgress = -0.1f * radioProgress;
        // The whole row, bar row included, shrinks around the content center: the scale is 1 at
        // radioProgress 0 and 0.9 at 1.
        canvas.scale(1 + scaleProgress, 1 + scaleProgress, getWidth() / 2, paddingStart + contentHeight / 2);
        canvas.save();

        int selectIndex = 0;
        float left = 0;
        float offsetLeft = 0;
        // During a drag, scrollPosition is the page left of the gap and the row shifts left by
        // (scrollPosition + offset) spacings. Example: spacing 300, position 1 and offset 0.5 give
        // left -450 and offsetLeft -150, which puts the midpoint between titles 1 and 2 at the
        // center.
        if (positionOffset > 0) {
            selectIndex = scrollPosition;
            //sliding position
            left = -(selectIndex + positionOffset) * tabWidth;
            offsetLeft = -positionOffset * tabWidth;
        } else {
            // When idle the selected title moves exactly to the center: selected index 2 with
            // spacing 300 and offset 0 gives left -600.
            selectIndex = getSelectedTabPosition();
            left = (-(selectIndex + positionOffset) * tabWidth);
        }
        // Bounds stored below are in the coordinates before this shift; onTouchEvent later undoes
        // the shift using the selected index.
        canvas.translate(left, 0);

        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            Paint paint = textPaint;
            // Each title is measured again every frame, so no widths are cached between frames.
            paint.getTextBounds(tab.getTitle(), 0, tab.getTitle().length(), textBounds);
            int tabTextLen = textBounds.width();
            tabTextH = textBounds.height();
            // Before the shift, title i is centered at centerX plus i spacings.
            int tabX = -tabTextLen / 2 + startX + tabWidth * i;
            // tabY is the top of the measured title box, vertically centered in the padded content
            // height.
            tabY = paddingStart + (contentHeight - tabTextH) / 2;

            if (i == selectIndex) {
                canvas.save();
                float scaleSlide = 0.0f;
                if (positionOffset > 0) {
                    // scaleSlide falls from 1 toward 0 as the drag proceeds. At offset 0.5 it is
                    // 0.5, which gives alpha 100 + 77 = 177 and scale 1.05. When idle the title
                    // gets full alpha and scale 1.1.
                    scaleSlide = (tabWidth - Math.abs(offsetLeft)) / tabWidth;
                    paint.setAlpha((int) (100 + 155 * (scaleSlide)));
                    scaleSlide = scaleSlide * 0.1f;
                    canvas.scale(1 + scaleSlide, 1 + scaleSlide, tabTextLen / 2 + tabX, tabY + tabTextH / 2);
                } else {
                    paint.setAlpha(255);
                    scaleSlide = 0.1f;
                    canvas.scale(1 + scaleSlide, 1 + scaleSlide, tabTextLen / 2 + tabX, tabY + tabTextH / 2);
                }

                canvas.drawText(tab.getTitle(), tabX, tabY, paint);
                // Bounds are saved unscaled and unshifted. They feed the neighbour test in the
                // next frame and the hit test in onTouchEvent.
                tab.getBounds().set(tabX, tabY, tabX + tabTextLen, tabY + tabTextH);
                // The underline is as wide as the title is tall and centered under it. It starts
                // four fifths of the text height below tabY and is one sixth of the text height
                // tall.
                int indicatorX = tabX + (tabTextLen - tabTextH) / 2;
                int indicatorY = tabY + tabTextH / 5 * 4;
                int indicatorLen = indicatorX + tabTextH;
                int indicatorH = indicatorY + tabTextH / 6;
                // The underline fades out as radioProgress rises, while the bars drawn after the
                // loop fade in.
                if (radioProgress != 0) {
                    paint.setAlpha((int) (255 * (1 - radioProgress)));
                }
                canvas.drawRect(indicatorX, indicatorY, indicatorLen, indicatorH, paint);
                canvas.restore();
            } else {
                //左右都动
                if (i == selectIndex - 1 || i == selectIndex + 1) {
                    Rect rect = tab.getBounds();
                    // The bounds terms cancel apart from rounding, which leaves spacing times
                    // (selectIndex + offset - i). That is (1 - offset) spacings for the next tab,
                    // which passes the test during a drag, and (1 + offset) for the previous tab,
                    // which fails it. Example: offset 0.25 and spacing 300 give 225 and 375.
                    int slideX = Math.abs(-tabWidth * i + rect.left - (int) (rect.left + left));
                    int alpha = 100;
                    float scaleSlide = 0;
                    // Only the incoming tab grows and brightens: at offset 0.25 its alpha is 138
                    // before the radioProgress factor and its scale is 1.025.
                    if (positionOffset > 0 && slideX < tabWidth) {
                        scaleSlide = (Math.abs(offsetLeft) / tabWidth);
                        alpha = (int) (100 + 155 * scaleSlide);
                        alpha = (int) (alpha * (1 - radioProgress));
                        paint.setAlpha(alpha);
                        canvas.save();
                        scaleSlide = scaleSlide * 0.1f;
                        canvas.scale(1 + scaleSlide, 1 + scaleSlide, tabTextLen / 2 + tabX, tabY + tabTextH / 2);
                        canvas.drawText(tab.getTitle(), tabX, tabY, paint);
                        tab.getBounds().set(tabX, tabY, tabX + tabTextLen, tabY + tabTextH);
                        int indicatorX = tabX + (tabTextLen - tabTextH) / 2;
                        int indicatorY = tabY + tabTextH / 5 * 4;
                        int indicatorLen = indicatorX + tabTextH;
                        int indicatorH = indicatorY + tabTextH / 6;
                        if (radioProgress != 0) {
                            paint.setAlpha((int) (255 * (1 - radioProgress)));
                        }
                        canvas.drawRect(indicatorX, indicatorY, indicatorLen, indicatorH, paint);
                        canvas.restore();
                    } else {
                        canvas.save();
                        // Neighbours outside a drag are drawn dim and unscaled at alpha 100,
                        // falling to 0 as radioProgress reaches 1.
                        paint.setAlpha((int) (100 * (1 - radioProgress)));
                        canvas.drawText(tab.getTitle(), tabX, tabY, paint);
                        tab.getBounds().set(tabX, tabY, tabX + tabTextLen, tabY + tabTextH);
                        canvas.restore();
                    }
                } else {
                    canvas.save();
                    // Tabs two or more away from selectIndex get the same dim, unscaled drawing.
                    paint.setAlpha((int) (100 * (1 - radioProgress)));
                    canvas.drawText(tab.getTitle(), tabX, tabY, paint);
                    tab.getBounds().set(tabX, tabY, tabX + tabTextLen, tabY + tabTextH);
                    canvas.restore();
                }

            }
        }
        // Pops the shift but keeps the overall scale, so the bar row below is scaled yet stays
        // centered on the view.
        canvas.restore();
        if (radioProgress != 0) {
            // Each bar is as wide as the text height, with gaps of a third of it, and the group is
            // centered. Example: text height 30, three tabs and width 900 give a group 110 wide,
            // with bars starting at 395, 435 and 475. tabTextH and tabY here hold the last tab's
            // values.
            int tabTextLen = tabTextH / 3;
            int sumLen = tabs.size() * tabTextH + (tabs.size() - 1) * tabTextLen;
            int sumStartX = (getWidth() - sumLen) / 2;
            for (int i = 0; i < tabs.size(); i++) {
                int indicatorY = tabY + tabTextH / 5 * 4;
                int indicatorLen = sumStartX + tabTextH;
                int indicatorH = indicatorY + tabTextH / 6;
                // As radioProgress reaches 1, the selected bar reaches full alpha and the others
                // reach 100.
                if (i == selectIndex) {
                    textPaint.setAlpha((int) (255 * (radioProgress)));
                } else {
                    textPaint.setAlpha((int) (100 * (radioProgress)));
                }
                canvas.drawRect(sumStartX, indicatorY, indicatorLen, indicatorH, textPaint);
                sumStartX = sumStartX + tabTextLen + tabTextH;
            }
        }
        // Pops the scale saved before the first save.
        canvas.restore();
    }

    /**
     * Draws the radioProgress == 1 state using the selection and alpha rules of draw, but with no
     * row shift and no underline. Every title is placed at the center, and only those with nonzero
     * alpha show. During a drag the current and incoming titles crossfade there: offset 0.25 gives
     * alphas 191 and 63.
     */
    private void drawTabs(Canvas canvas) {
        int paddingStart = getPaddingTop();
        int paddingEnd = getPaddingBottom();
        int contentHeight = getHeight() - paddingStart - paddingEnd;
        tabWidth= getWidth() / 3;
        centerX = getWidth()/2;
        int startX = centerX;

        if (selectedTab == null || tabs.size() <= 0)
            return;
        int tabY = 0;
        int tabTextH = 0;
        canvas.save();
        //做缩放动画
        float scaleProgress = -0.1f * radioProgress;
        canvas.scale(1 + scaleProgress, 1 + scaleProgress, getWidth() / 2, paddingStart + contentHeight / 2);
        canvas.save();

        int selectIndex = 0;
        float left = 0;
        float offsetLeft = 0;
        if (positionOffset > 0) {
            selectIndex = scrollPosition;
            //sliding position
            left = -(selectIndex + positionOffset) * tabWidth;
            offsetLeft = -positionOffset * tabWidth;
        } else {
            selectIndex = getSelectedTabPosition();
            left = (-(selectIndex + positionOffset) * tabWidth);
        }

        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            Paint paint = textPaint;
            paint.getTextBounds(tab.getTitle(), 0, tab.getTitle().length(), textBounds);
            int tabTextLen = textBounds.width();
            tabTextH = textBounds.height();
            // There is no i-times-spacing term, so all titles share the center.
            int tabX = -tabTextLen / 2 + startX;
            tabY = paddingStart + (contentHeight - tabTextH) / 2;
            if (i == selectIndex) {
                canvas.save();
                float scaleSlide = 0.0f;
                if (positionOffset > 0) {
                    scaleSlide = (tabWidth - Math.abs(offsetLeft)) / tabWidth;
                    paint.setAlpha((int) (255 * (scaleSlide)));
                    scaleSlide = scaleSlide * 0.1f;
                    canvas.scale(1 + scaleSlide, 1 + scaleSlide, tabTextLen / 2 + tabX, tabY + tabTextH / 2);
                } else {
                    paint.setAlpha(255);
                    scaleSlide = 0.1f;
                    canvas.scale(1 + scaleSlide, 1 + scaleSlide, tabTextLen / 2 + tabX, tabY + tabTextH / 2);
                }
                canvas.drawText(tab.getTitle(), tabX, tabY, paint);
                tab.getBounds().set(tabX, tabY, tabX + tabTextLen, tabY + tabTextH);
                canvas.restore();
            } else {
                //左右都动
                if (i == selectIndex - 1 || i == selectIndex + 1) {
                    Rect rect = tab.getBounds();
                    int slideX = Math.abs(-tabWidth * i + rect.left - (int) (rect.left + left));
                    int alpha = 100;
                    float scaleSlide = 0;
                    if (positionOffset > 0 && slideX < tabWidth) {
                        scaleSlide = (Math.abs(offsetLeft) / tabWidth);
                        alpha = (int) (255 * scaleSlide);
                        paint.setAlpha(alpha);
                        canvas.save();
                        scaleSlide = scaleSlide * 0.1f;
                        canvas.scale(1 + scaleSlide, 1 + scaleSlide, tabTextLen / 2 + tabX, tabY + tabTextH / 2);
                        canvas.drawText(tab.getTitle(), tabX, tabY, paint);
                        tab.getBounds().set(tabX, tabY, tabX + tabTextLen, tabY + tabTextH);
                        canvas.restore();
                    } else {
                        canvas.save();
                        paint.setAlpha((int) (100 * (1 - radioProgress)));
                        canvas.drawText(tab.getTitle(), tabX, tabY, paint);
                        tab.getBounds().set(tabX, tabY, tabX + tabTextLen, tabY + tabTextH);
                        canvas.restore();
                    }
                } else {
                    canvas.save();
                    paint.setAlpha((int) (100 * (1 - radioProgress)));
                    canvas.drawText(tab.getTitle(), tabX, tabY, paint);
                    tab.getBounds().set(tabX, tabY, tabX + tabTextLen, tabY + tabTextH);
                    canvas.restore();
                }

            }
        }
        canvas.restore();
        // This always holds here, since drawTabs only runs at radioProgress 1, so the bars show at
        // their final alpha.
        if (radioProgress != 0) {
            int tabTextLen = tabTextH / 3;
            int sumLen = tabs.size() * tabTextH + (tabs.size() - 1) * tabTextLen;
            int sumStartX = (getWidth() - sumLen) / 2;
            for (int i = 0; i < tabs.size(); i++) {
                int indicatorY = tabY + tabTextH / 5 * 4;
                int indicatorLen = sumStartX + tabTextH;
                int indicatorH = indicatorY + tabTextH / 6;
                if (i == selectIndex) {
                    textPaint.setAlpha((int) (255 * (radioProgress)));
                } else {
                    textPaint.setAlpha((int) (100 * (radioProgress)));
                }
                canvas.drawRect(sumStartX, indicatorY, indicatorLen, indicatorH, textPaint);
                sumStartX = sumStartX + tabTextLen + tabTextH;
            }
        }
        canvas.restore();
    }

    /**
     * Gives a new tab initial bounds from its measured title, centered at centerX plus position
     * quarter-widths. It also sets tabWidth to a quarter of the width until the next draw sets it
     * to a third.
     */
    public void setupItemPosition(Tab tab, int position) {
        int paddingStart = getPaddingTop();
        int paddingEnd = getPaddingBottom();
        int contentHeight = getHeight() - paddingStart - paddingEnd;
        tabWidth = getWidth() / 4;
        centerX = getWidth()/2;
        int startX = centerX;
        Paint paint = textPaint;
        paint.getTextBounds(tab.getTitle(), 0, tab.getTitle().length(), textBounds);
        int tabTextLen = textBounds.width();
        int tabTextH = textBounds.height();
        int tabX = -tabTextLen / 2 + startX + tabWidth * position;
        int tabY = paddingStart + (contentHeight - tabTextH) / 2;
        tab.getBounds().set(tabX,tabY, tabX + tabTextLen, tabY + tabTextH);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Tabs are only filled from the adapter attached here, so viewPager is set whenever
     * onTouchEvent finds a tab.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        bindViewPager();
    }

    /**
     * The listener receives the page index after each page selection and after each tab rebuild.
     */
    public void setPicChageListem(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    private void bindViewPager() {
        viewPager.addOnPageChangeListener(this);
        setAdapterInternal(viewPager.getAdapter(), true);

    }

    /**
     * Detaches the single reusable observer from the old adapter before attaching it to the new
     * one, so only the current adapter triggers rebuilds. Tabs are rebuilt in either case, and a
     * null adapter leaves the list empty.
     */
    private void setAdapterInternal(PagerAdapter value, boolean addObserver) {
        if (adapter != null && dataSetObserver != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = value;
        if (addObserver && value != null) {
            if (dataSetObserver == null) {
                dataSetObserver = new AdapterDataObserver();
            }
            value.registerDataSetObserver(dataSetObserver);
        }
        populateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only stores the values; the row is laid out from them on the next draw.
        this.positionOffset = positionOffset;
        this.scrollPosition = position;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // The listener is told even when the position has no tab.
        if (position >= 0 && position < tabs.size())
            setSelectedTab(tabs.get(position));

        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        scrollState = i;
        // Redraws once the pager settles.
        if (i == ViewPager.SCROLL_STATE_IDLE) {
            invalidate();
        }
    }

    /**
     * Expects values from 0 to 1. Only exactly 1 selects drawTabs; values in between blend the two
     * looks.
     */
    public void setUpRadio(float value) {
        radioProgress = value;
        invalidate();
    }

    private void populateTabs() {
        // clearTabs also nulls selectedTab, so getSelectedTabPosition is -1 below and any valid
        // current item gets selected.
        clearTabs();
        if (adapter != null && adapter.getCount() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Tab tab = obtainTab();
                tab.setPosition(i);
                // Each page must return a non-null title, since toString is called on it.
                tab.setTitle(adapter.getPageTitle(i).toString());
                setupItemPosition(tab, i);
                tabs.add(tab);
            }
        }
        if (viewPager != null && adapter != null && adapter.getCount() > 0) {
            final int curItem = viewPager.getCurrentItem();
            // Example: a pager on item 2 with five pages selects tab 2. If the current item is
            // past the new count, no tab is selected and draw shows nothing.
            if (curItem != getSelectedTabPosition()) {
                if (curItem < getTabCount())
                    selectedTab = getTab(curItem);
            }
        }
        if (tabSelectedListener != null) {
            // With no tab selected this reports -1.
            tabSelectedListener.onTabSelected(getSelectedTabPosition());
        }
        invalidate();
    }

    void setSelectedTab(Tab tab) {
        selectedTab = tab;
        invalidate();
    }


    public Tab getTab(int index) {
        return tabs.get(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int getSelectedTabPosition() {
        // Returns -1 when nothing is selected, which happens right after clearTabs or with an
        // empty adapter.
        return selectedTab != null ? selectedTab.getPosition() : -1;
    }

    public Tab obtainTab() {
        Tab tab = tabPool.acquire();
        if (tab == null) {
            tab = new Tab();
        }
        return tab;
    }

    /**
     * Removal goes through the iterator so the list can be emptied while it is walked. reset
     * clears the title but leaves bounds and position, which populateTabs overwrites on reuse.
     */
    public void clearTabs() {
        Iterator<Tab> it = tabs.iterator();
        while (it.hasNext()) {
            Tab tab = it.next();
            it.remove();
            tab.reset();
            tabPool.release(tab);
        }
        selectedTab = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            // Taps are ignored once radioProgress reaches 1.
            if (radioProgress < 1) {
                for (Tab tab : tabs) {
                    // Stored bounds are unshifted, so subtracting the selected index times the
                    // spacing maps them to where an idle row shows them.
                    int offsetX = tabWidth * getSelectedTabPosition();
                    hitRect.left = tab.getBounds().left - offsetX;
                    // The hit area is the title's width and twice its height, reaching one text
                    // height above the box. Example: a box with top 40 and height 30 accepts y
                    // from 10 up to 70.
                    hitRect.top = tab.getBounds().top - tab.getBounds().height();
                    hitRect.right = hitRect.left + tab.getBounds().width();
                    hitRect.bottom = hitRect.top + tab.getBounds().height() * 2;
                    if (hitRect.contains(x, y)) {
                        viewPager.setCurrentItem(tab.getPosition());
                        // Consumes the down event when a tab is hit; misses fall through to the
                        // default View handling.
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Holds one page's title, index and last drawn bounds. Instances are pooled, so a Tab held
     * across a rebuild may be reset and reused for another page.
     */
    public static final class Tab {
        float scale = 1;
        Rect bounds = new Rect();

        public Rect getBounds() {
            return bounds;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void reset() {
            this.scale = 1;
            this.title = "";
        }

        String title;
        int position = 0;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Both notifications rebuild every tab, which also resets the selection to the pager's current
     * item.
     */
    private class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            populateTabs();
        }

        @Override
        public void onInvalidated() {
            populateTabs();
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }
}
