/*
 * Shows a ViewPager's page titles as a horizontal carousel built on GalleryLayoutManager,
 * TabAdapter and TabTransformer, and keeps the carousel and the pager in step in both directions.
 * Page scrolling moves the strip by absolute scrollTo. A selected carousel item switches the
 * pager. A selected page updates selectedTab and, through CustomPager, its FadeViewpage. The
 * isScrolling and isPageScrolling flags stop each side from driving the other while that side is
 * moving. Tabs are rebuilt whenever the adapter reports a change, and setUpRadio blends the
 * carousel toward a row of indicator bars.
 */
package com.nornedex.infomation.activity.views.gallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.nornedex.infomation.activity.views.ScrollListenerRecyclerView;
import com.nornedex.infomation.activity.views.fadepage.CustomPager;
import com.nornedex.infomation.utils.DensityUtils2;

import java.util.ArrayList;
import java.util.Iterator;

public class GalleryTabLayout extends ScrollListenerRecyclerView implements ViewPager.OnPageChangeListener {

    /**
     * This pool is static and synchronized, so all instances share the same 16 spare tabs; tabs
     * released beyond that are dropped.
     */
    private static final Pools.Pool<Tab> tabPool = new Pools.SynchronizedPool<Tab>(16);

    private final ArrayList<Tab> tabs = new ArrayList<>();

    GalleryLayoutManager layoutManager;
    TabAdapter tabAdapter;
    TabTransformer tabTransformer = new TabTransformer();

    private Tab selectedTab;
    ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private DataSetObserver pagerObserver;

    boolean isScrolling = false;
    boolean isPageScrolling = false;

    /**
     * Stays 0 until the first page scroll sets it to 120dp; it is the distance the strip moves per
     * page.
     */
    float tabWidth = 0;
    /**
     * Set by setUpRadio; it scales the title transforms and the indicator alpha, and indicators
     * are drawn only once it reaches 1.
     */
    float radio = 0;

    Paint indicatorPaint = new Paint();
    private int indicatorY = 0;
    private int indicatorWidth = 0;
    private int indicatorHeight = 0;

    /**
     * Applied only to the canvas in dispatchDraw, so the content moves while layout bounds and
     * touch coordinates stay where they are.
     */
    float translationY = 0f;

    public GalleryTabLayout(Context context) {
        super(context);
        initScrollListener();
    }

    public GalleryTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public GalleryTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }

    void initScrollListener() {
        indicatorPaint.setColor(Color.WHITE);

        layoutManager = new GalleryLayoutManager(0);
        layoutManager.attach(this, 1);
        layoutManager.setItemTransformer(tabTransformer);

        layoutManager.setOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, int position) {
                // A selection that happens while the pager is scrolling is not fed back, so the
                // two do not keep setting each other; false switches the page without animation.
                if (!isPageScrolling && viewPager != null) {
                    viewPager.setCurrentItem(position, false);
                }
            }
        });

        tabAdapter = new TabAdapter();
        setAdapter(tabAdapter);

        tabAdapter.setOnTabClickListener(new TabAdapter.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                // A click only scrolls the strip; any page change then arrives through
                // onItemSelected.
                smoothScrollToPosition(position);
            }
        });

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any non-idle state, including a programmatic smooth scroll, pauses the
                // positioning in onPageScrolled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                } else {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        bindViewPager();
    }

    private void bindViewPager() {

        viewPager.addOnPageChangeListener(this);

        setPagerAdapter(viewPager.getAdapter(), true);
    }

    private void setPagerAdapter(PagerAdapter adapter, boolean addObserver) {
        // The old adapter is unregistered first so that a replaced adapter no longer triggers
        // populateTabs; one observer is reused across adapters.
        if (pagerAdapter != null && pagerObserver != null) {
            pagerAdapter.unregisterDataSetObserver(pagerObserver);
        }

        pagerAdapter = adapter;

        if (addObserver && adapter != null) {
            if (pagerObserver == null) {
                pagerObserver = new PagerDataObserver();
            }
            adapter.registerDataSetObserver(pagerObserver);
        }

        populateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if (!isScrolling) {

            if (tabWidth <= 0)
                tabWidth = DensityUtils2.dpToPx(120);

            // Example: with a width of 1080 and a tabWidth of 360, baseX is 360. Position 1 at
            // offset 0 scrolls to 360, and position 2 at offset 0.5 adds 540 for a total of 900.
            float thisXposition = (position - 1 + positionOffset) * tabWidth;

            float baseX = (getWidth() - tabWidth) / 2;

            scrollTo((int) (baseX + thisXposition), 0);
        }
    }

    @Override
    public void onPageSelected(int position) {

        // A position outside the current tab list leaves the selection unchanged.
        if (position >= 0 && position < tabs.size())
            setSelectedTab(tabs.get(position));

        if (viewPager != null && viewPager instanceof CustomPager) {
            ((CustomPager) viewPager).followItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            isPageScrolling = false;
        } else {
            isPageScrolling = true;
        }
    }

    public void setUpRadio(float radio) {
        this.radio = radio;
        tabTransformer.setProgress(radio);

        layoutManager.refreshTransform();

        invalidate();
    }

    private void populateTabs() {

        // Any exception is printed and swallowed. A null page title gives that tab an empty
        // title.
        try {
            // recycleTabs also sets selectedTab to null, so the check below picks the pager's
            // current item whenever that item is within the tab count.
            recycleTabs();

            if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                final int adapterCount = pagerAdapter.getCount();
                for (int i = 0; i < adapterCount; i++) {
                    final Tab tab = obtainTab();
                    tab.setPosition(i);
                    final CharSequence pageTitle = pagerAdapter.getPageTitle(i);
                    tab.setTitle(pageTitle != null ? pageTitle.toString() : "");
                    tabs.add(tab);
                }
            }

            if (viewPager != null) {
                final int adapterCount = pagerAdapter.getCount();
                if (adapterCount > 0) {
                    int curItem = viewPager.getCurrentItem();
                    if (curItem != getSelectedTabPosition() && curItem < getTabCount()) {
                        selectedTab = getTab(curItem);
                    }
                }
            }

            // TabAdapter keeps its own copy of the list, so it sees a new set of tabs only through
            // this call.
            tabAdapter.setTabs(tabs);

            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        return selectedTab != null ? selectedTab.getPosition() : -1;
    }

    public Tab obtainTab() {
        Tab tab = tabPool.acquire();
        if (tab == null) {
            tab = new Tab();
        }
        return tab;
    }

    public void recycleTabs() {
        final Iterator<Tab> i = tabs.iterator();
        while (i.hasNext()) {
            final Tab tab = i.next();
            // Each tab leaves the list before it is released, so no tab is released twice. reset
            // does not touch position; populateTabs sets it again when a tab is reused.
            i.remove();
            tab.reset();
            tabPool.release(tab);
        }
        selectedTab = null;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        canvas.save();
        canvas.translate(0, translationY);

        super.dispatchDraw(canvas);

        drawIndicators(canvas);

        canvas.restore();
    }

    public void drawIndicators(Canvas canvas) {

        if (radio < 1f)
            return;

        // Each size is computed once and kept after it becomes positive, so a later change in
        // height does not move the bars.
        if (indicatorY <= 0) {
            indicatorY = getHeight() - DensityUtils2.dpToPx(32);
        }

        if (indicatorWidth <= 0)
            indicatorWidth = DensityUtils2.dpToPx(16);

        if (indicatorHeight <= 0)
            indicatorHeight = DensityUtils2.dpToPx(3);

        // Example: 3 tabs with 48px bars give a space of 16 and a total of 3*48 + 2*16 = 176. On a
        // 1080px width the first bar starts at 452, and each later bar starts 64px further right.
        int space = indicatorWidth / 3;
        int totalWidth = tabs.size() * indicatorWidth + (tabs.size() - 1) * space;
        int baseX = (getWidth() - totalWidth) / 2;

        for (int i = 0; i < tabs.size(); i++) {

            int left = baseX;
            int top = indicatorY;
            int right = baseX + indicatorWidth;
            int bottom = indicatorY + indicatorHeight;

            // At radio 1 the selected bar is drawn at alpha 255 and the others at 100.
            if (i == getSelectedTabPosition())
                indicatorPaint.setAlpha((int) (255f * radio));
            else
                indicatorPaint.setAlpha((int) (100f * radio));

            canvas.drawRect(left, top, right, bottom, indicatorPaint);

            baseX = baseX + indicatorWidth + space;
        }

    }

    public void setExTranslationY(float translationY) {
        this.translationY = translationY;
        invalidate();
    }

    /**
     * Any change to the pager adapter, or its invalidation, rebuilds every tab.
     */
    private class PagerDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            populateTabs();
        }

        @Override
        public void onInvalidated() {
            populateTabs();
        }
    }

    public static final class Tab {

        float scale = 1f;
        int position = 0;

        String title;

        Rect bounds = new Rect();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void reset() {
            scale = 1f;
            title = "";
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
