/*
 * Lets the user pull the whole content below its top, like a pull-to-refresh header, and springs
 * it back on release. Touch events pass through onInterceptTouchEvent into handleTouchMove. That
 * method enters the dragging state only on a downward move beyond the touch slop while the current
 * page's list and the app bar are both at their top. Once dragging, moves are intercepted, and
 * onTouchEvent scrolls the layout by half the finger movement, clamped between minus the maximum
 * height and zero. On up or cancel, springBack animates the scroll back to zero through the
 * Scroller, which computeScroll advances. endTouch clears the state and the cached list after each
 * gesture.
 */
package com.nornedex.infomation.activity.views.refresh;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.nornedex.infomation.utils.DensityUtils2;

public class RefreshCoordinatorLayout extends CoordinatorLayout
{
    private int touchSlop;
    private int maxFlingVelocity;
    /**
     * The Y at which movement was last taken into account. It is set on down, once the slop is
     * passed, and on each dragging move.
     */
    protected float lastY;
    /**
     * -1 means no gesture is being tracked, and handleTouchMove is not called from intercept while
     * it holds that value.
     */
    protected int activePointerId;
    
    private int minFlingVelocity;
    private Scroller scroller;
    /**
     * Looked up lazily in isAppBarAtTop and kept for the life of the view.
     */
    FlingBehavior behavior;
    boolean refreshEnabled;
    /**
     * Cached for one gesture and cleared in endTouch, so the next gesture reads whichever page is
     * then visible.
     */
    RecyclerView currentRecyclerView;
    
    /**
     * Computes f(t) = (t - 1)^5 + 1, which starts fast and finishes slowly. For example, t = 0.5
     * gives 1 - 0.03125 = 0.96875.
     */
    private static class QuinticInterpolator implements Interpolator
    {
        public QuinticInterpolator()
        {
            
        }
        
        @Override
        public float getInterpolation(float t)
        {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    }
    
    protected int refreshState;
    private int refreshHeadHeight = 0;
    /**
     * Stored in pixels. clampScrollY uses it as the farthest the content can be pulled down.
     */
    private int refreshMaxHeight = 0;
    private AppBarLayout appBarLayout;
    private KViewPager viewPager;
    protected float initialX;
    
    public RefreshCoordinatorLayout(Context context)
    {
        super(context);
        activePointerId = -1;
        refreshEnabled = true;
        currentRecyclerView = null;
        initView();
    }
    
    public RefreshCoordinatorLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        activePointerId = -1;
        refreshEnabled = true;
        currentRecyclerView = null;
        
        initView();
    }
    
    public RefreshCoordinatorLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        activePointerId = -1;
        refreshEnabled = true;
        currentRecyclerView = null;
        initView();
    }
    
    void initView(){
        scroller = new Scroller(getContext(), new QuinticInterpolator());
        refreshState = REFRESH_STATE_IDLE;
        setWillNotDraw(false); 
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The defaults are given in dp and turned into pixels by the setters.
        setRefreshHeadHeight(48);
        setRefreshMaxHeight(96);
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        if (getChildCount() > 0)
        {
            // Only direct children are checked. If more than one child matches, the later one is
            // kept.
            for (int i = 0; i < getChildCount(); i++)
            {
                View child = getChildAt(i);
                if (child instanceof ViewPager)
                {
                    viewPager = (KViewPager) child;
                }
                else if (child instanceof AppBarLayout)
                {
                    appBarLayout = (AppBarLayout) child;
                }
            }
        }
    }
    
    public void setRefreshHeadHeight(int value)
    {
        refreshHeadHeight = DensityUtils2.dpToPx(value);
    }
    
    public void setRefreshMaxHeight(int value)
    {
        refreshMaxHeight = DensityUtils2.dpToPx(value);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean ret = true;
        
        trackTouch(ev);
        Log.d("smooth", "RefreshCoordinatorLayout=onTouchEvent,acton=" + ev.getAction());
        int action = ev.getAction();  
        // While dragging, every move is claimed here before the switch, so child views stop
        // receiving moves and onTouchEvent handles them.
        if (action == MotionEvent.ACTION_MOVE && refreshState == REFRESH_STATE_DRAGGING) {
            return true;
        }

        // Masking strips the pointer-index bits, so a second finger lifting still matches
        // ACTION_POINTER_UP.
        switch (ev.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                lastY = ev.getY();
                activePointerId = ev.getPointerId(0);
                // A running spring-back goes on, so a tap leaves no offset behind; handleTouchMove
                // stops it once a pull starts.
                refreshState = REFRESH_STATE_IDLE;

                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != -1) handleTouchMove(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                endTouch();
                break;
        }
        
        // While dragging this method returns true. Otherwise the CoordinatorLayout's own
        // interception decides, so behaviors still see the events.
        if (refreshState != REFRESH_STATE_DRAGGING)
        {
            ret = super.onInterceptTouchEvent(ev);
        }

        return ret;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        boolean ret = true;
        trackTouch(ev);
        Log.d("smooth", "RefreshCoordinatorLayout=onTouchEvent,acton=" + ev.getAction());
        
        switch (ev.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                lastY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if(refreshState == REFRESH_STATE_DRAGGING){
                    final int index = ev.findPointerIndex(activePointerId);
                    // When the tracked pointer is missing from this event, the move is dropped and
                    // the superclass is not called.
                    if (index == -1)
                        return ret;
                    final float y = ev.getY(index);
                    // lastY - y is negative on a downward finger move. A finger going from 100 to
                    // 140 gives -40, so scrollBy(0, -20) shows 20 px more space above the content,
                    // and scrollTo clamps the result.
                    final int yDiff = (int) (lastY - y);
                    // the pulled header follows the finger at half speed
                    this.scrollBy(0,yDiff / 2);
                    lastY = y; 
                }else{
                    handleTouchMove(ev);    
                }
                
                break;
                
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // springBack must run before endTouch, because endTouch clears the dragging state.
                if(refreshState == REFRESH_STATE_DRAGGING ){
                    springBack();
                }
                endTouch();   
                break;
        }
        
        if (touchSlop != 0x01)
            ret = super.onTouchEvent(ev);
        
        return ret;
    }
    
    /**
     * Animates from the current scrollY to 0 over 750 ms. For example, scrollY -120 gives dy 120.
     * An unfinished animation is stopped first, so the new one starts from the current position.
     */
    protected void springBack(){
        int dy = -getScrollY();
        if(!scroller.isFinished()){
            scroller.abortAnimation();
        }
        scroller.startScroll(0, getScrollY(), 0, dy, 750);
        invalidate();
    }
    
    private void trackTouch(MotionEvent ev){
        
    }
    
    private void onPointerUp()
    {
        
    }
    
    protected void handleTouchMove(MotionEvent ev)
    {
        final int index = ev.findPointerIndex(activePointerId);
        if (index == -1)
            return;
        final float y = ev.getY(index);
        // The sign here is the reverse of onTouchEvent, so a downward finger move gives a positive
        // value.
        final int yDiff = (int) (y - lastY);

        // start dragging only on a downward pull while both the list and the app bar are at their top
        if ((Math.abs(yDiff) > touchSlop))
        {
            if (yDiff > 0 && isListAtTop() && isAppBarAtTop()) {
                refreshState = REFRESH_STATE_DRAGGING;
                // A running spring-back is stopped so it does not fight the pull.
                scroller.abortAnimation();
            }
            // lastY only moves on once the slop is passed, so slow moves add up towards the slop.
            lastY = y;
        }
    }
    
    /**
     * An offset of 0 means the app bar is fully expanded. The behavior is cast to FlingBehavior
     * and cached. The result is false when there is no app bar or no behavior.
     */
    private boolean isAppBarAtTop(){
        if(behavior == null && appBarLayout != null ){
            behavior = (FlingBehavior) ((LayoutParams) (appBarLayout.getLayoutParams())).getBehavior();
        }   
        return (behavior != null ? (behavior.getTopAndBottomOffset() == 0) : false);
    }
    /**
     * canScrollVertically(-1) is false when the list cannot move further up. The result is false
     * when no list is found.
     */
    private boolean isListAtTop()
    {
        if (viewPager != null && currentRecyclerView == null)
        {
            currentRecyclerView = viewPager.getCurrentRecyclerView();
        }

        return (currentRecyclerView != null) ? !currentRecyclerView.canScrollVertically(-1) : false;
    }
    
    /**
     * Clearing the pointer and the cached list ends the gesture, so the next ACTION_DOWN starts
     * fresh.
     */
    private void endTouch(){
        onPointerUp();
        refreshState = REFRESH_STATE_IDLE;
        activePointerId = -1;
        currentRecyclerView = null;
    }
    
    protected static final int REFRESH_STATE_IDLE = 0;
    protected static final int REFRESH_STATE_DRAGGING = 1;
    
    /**
     * With the 96 dp default at density 2, the limit is 192 px, so y -250 becomes -192 and y 30
     * becomes 0. The content can never scroll past its normal top.
     */
    public int clampScrollY(int y)
    {
        int minScrollY = -this.refreshMaxHeight;
        int maxScrollY = 0;
        return Math.min(Math.max(y, minScrollY), maxScrollY);
    }
    
    @Override
    public void scrollTo(int x, int y)
    {
        y = clampScrollY(y);
        super.scrollTo(x, y);
    }
    
    @Override
    public void computeScroll()
    {
        // computeScrollOffset stays true while the animation runs. Each frame moves the scroll
        // position and invalidates the view to ask for the next frame.
        if (scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }
    
}
