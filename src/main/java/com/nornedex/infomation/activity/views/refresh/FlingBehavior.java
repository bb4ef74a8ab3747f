/*
 * Hands a fling from a RecyclerView, bare or inside a RefreshLayout, over to the app bar once the
 * list comes to rest at its first item. onNestedPreFling attaches the shared listener and zeroes
 * its fields. onNestedFling corrects the velocity sign using the direction recorded in
 * onNestedPreScroll and stores the fling values in the listener. The listener then sums the list's
 * scroll distance and, at idle, calls flingInternal with a scaled velocity before detaching and
 * resetting. The enclosing behavior writes the listener's fields directly, and one listener
 * instance serves every fling, so it only ever holds the latest one.
 */
package com.nornedex.infomation.activity.views.refresh;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.infomation.infolist.view.mainlist.RefreshLayout;

public final class FlingBehavior extends AppBarLayout.Behavior
{
    public class ScrollFlingListener
        extends RecyclerView.OnScrollListener
    {
        
        CoordinatorLayout coordinatorLayout;
        AppBarLayout appBarLayout;
        View target;
        float velocityY = 0.0F;
        boolean consumed;
        float velocityX = 0;
        private int scrolledDistance = 0;
        
        public ScrollFlingListener(Context context)
        {
        }
        
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
            
            if ((newState == RecyclerView.SCROLL_STATE_IDLE)){
                if( (appBarLayout != null) && (target != null) &&(coordinatorLayout != null) &&(target instanceof RecyclerView)) {
					RecyclerView targetView = (RecyclerView) target;

					// This is the adapter position of the first laid-out child, so 0 means the
					// first item is at least partly on screen.
					int top = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));

					// once the list is back at its first item, pass the remaining fling on to the app bar
					if(top == 0){
						float height = appBarLayout.getMeasuredHeight();
						// The stored velocity is scaled by height / (height + |scrolledDistance|),
						// so the farther the list travelled, the weaker the fling handed on. For
						// example, height 200, distance 300 and velocityY -5000 give -5000 / 500 *
						// 200 = -2000.
						float rotation =  (velocityY / (height + Math.abs(this.scrolledDistance)));
						float targetHeight = rotation * height;

						// The int cast truncates toward zero. Passing consumed as false tells the
						// superclass the list did not use this fling.
						FlingBehavior.this.flingInternal(coordinatorLayout, appBarLayout, target, velocityX, (int) (targetHeight), false);
					}
					// The listener detaches itself at the first idle state, so each fling must
					// register it again in onNestedPreFling().
					targetView.removeOnScrollListener(this);
                }
                // This runs on every idle state, even when the fields were already null or the
                // list was not at its top, so a later idle with no new fling hands nothing on.
                reset();
			}
        }
        
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            // Summed from zero, which onNestedFling() sets at the start of each fling.
            this.scrolledDistance += dy;
        }
        
        public void reset(){
            scrolledDistance = 0;
            appBarLayout = null;
            target = null;
            coordinatorLayout = null;
            velocityX = 0;
            velocityY = 0;
            consumed = false;
        }
    }
    
    /**
     * Created once in the constructor and shared by every list this behavior sees. Removing it
     * before adding it in onNestedPreFling keeps it registered at most once per list.
     */
    FlingBehavior.ScrollFlingListener scrollListener;
    /**
     * Set from the last dy seen in onNestedPreScroll(), and decides which sign the fling velocity
     * is forced to.
     */
    private boolean scrollingDown;
    
    public FlingBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scrollListener = new FlingBehavior.ScrollFlingListener(context);
    }
    
    /**
     * Returns the view itself if it is a RecyclerView, otherwise the first direct child that is
     * one. Only one level is searched, and the result is null when nothing matches.
     */
    public RecyclerView findRecyclerView(View child)
    {
        RecyclerView result = null;
        if (child instanceof RecyclerView) {
            result = (RecyclerView) child;
        }

        else if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                View temp = group.getChildAt(i);
                if (temp instanceof RecyclerView) {
                    return (RecyclerView) temp;
                }
            }
        }
        return  result;
    }
    
    @Override
    public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout parent, AppBarLayout child, WindowInsetsCompat insets)
    {
        return super.onApplyWindowInsets(parent, child, insets);
    }
    
    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, float velocityX, float velocityY)
    {
        if(target instanceof RefreshLayout){
            // For a RefreshLayout, the inner list becomes the listener's target, so flingInternal
            // later receives the list rather than the wrapper.
            RecyclerView recyclerView = findRecyclerView(target);
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
            scrollListener.coordinatorLayout = coordinatorLayout;
            scrollListener.appBarLayout = appBarLayout;
            scrollListener.target = recyclerView;
			scrollListener.velocityX = 0;
			scrollListener.velocityY = 0;
			scrollListener.consumed = false;
                         
		} else if (target instanceof RecyclerView) {
			RecyclerView recyclerView = (RecyclerView) (target);
			recyclerView.removeOnScrollListener(scrollListener);
			recyclerView.addOnScrollListener(scrollListener);
			scrollListener.coordinatorLayout = coordinatorLayout;
			scrollListener.appBarLayout = appBarLayout;
			scrollListener.target = target;
			scrollListener.velocityX = 0;
			scrollListener.velocityY = 0;
			scrollListener.consumed = false;
            }
        // The superclass still decides the return value; this override only prepares the listener.
        return super.onNestedPreFling(coordinatorLayout, appBarLayout, target, velocityX, velocityY);
    }
    
    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, float velocityX, float velocityY, boolean consumed)
    {
        // keep the fling direction in line with the last pre-scroll direction
        if ( ( (velocityY > 0) && !scrollingDown) || ((velocityY < 0)&& scrollingDown) ) 
            velocityY *= -1;
        if(target instanceof RefreshLayout){
            RecyclerView recyclerView = findRecyclerView(target);
            scrollListener.coordinatorLayout = coordinatorLayout;
            scrollListener.appBarLayout = appBarLayout;
            scrollListener.target = recyclerView;
			scrollListener.velocityX = velocityX;
			scrollListener.velocityY = velocityY;
            scrollListener.consumed = consumed;
            scrollListener.scrolledDistance = 0;
            }else if (target instanceof RecyclerView){
                // For a bare RecyclerView only negative velocities are recorded. A positive fling
                // keeps the zeroes set in onNestedPreFling(), so a zero velocity is handed on.
                if(velocityY < 0){
					scrollListener.coordinatorLayout = coordinatorLayout;
					scrollListener.appBarLayout = appBarLayout;
					scrollListener.target = target;
					scrollListener.velocityX = velocityX;
					scrollListener.velocityY = velocityY;
					scrollListener.consumed = consumed;
					scrollListener.scrolledDistance = 0;
                    }
            }

        // The superclass also receives the corrected velocity right away, separately from the
        // delayed hand-off made by the listener.
        return super.onNestedFling( coordinatorLayout, appBarLayout, target, velocityX,
                velocityY, consumed);
    }
    
    /**
     * Gives the listener a direct route to the superclass onNestedFling(), skipping the direction
     * flip in this class's override.
     */
    public boolean flingInternal(CoordinatorLayout parent, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed){
        return super.onNestedFling(parent, child, target, velocityX, velocityY, consumed);
    }
    
    /**
     * Both pre-scroll overloads record the direction, with and without the nested-scroll type
     * argument. A dy of 0 counts as not scrolling down.
     */
    @Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
			AppBarLayout appBarLayout, View target, int dx,
			int dy, int[] consumed) {
		super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, dx,
				dy, consumed);
				
		scrollingDown = dy > 0;
	}

    @Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
			AppBarLayout appBarLayout, View target, int dx,
			int dy, int[] consumed, int type) {
		super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, dx,
				dy, consumed, type);

		scrollingDown = dy > 0;
	}
}
