/*
 * A ViewPager that reads the density-scaled paging touch slop when it is built. It can also return
 * the RecyclerView of the page currently shown when its adapter is a TopicTabAdapter. Both touch
 * overrides only delegate to the superclass.
 */
package com.nornedex.infomation.activity.views.refresh;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.nornedex.infomation.activity.adapters.TopicTabAdapter;
import com.nornedex.infomation.activity.search.TopicListFragment;

public class KViewPager extends ViewPager {

	public KViewPager(Context context) {
		super(context);
		initTouchSlop(context);
	}

	public KViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchSlop(context);
	}

  int pagingTouchSlop = 0;
  void initTouchSlop(Context context){
    final ViewConfiguration configuration = ViewConfiguration.get(context);
    pagingTouchSlop = configuration.getScaledPagingTouchSlop();
  }
	
	@Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
		 return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    return super.onTouchEvent(ev);
	}

  /**
   * Returns null when there is no adapter, the adapter is another type or there is no current
   * fragment. Otherwise it returns the fragment's recyclerView field, which can itself be null.
   * RefreshCoordinatorLayout uses this to test whether the list is at its top.
   */
  public RecyclerView getCurrentRecyclerView() {
	  RecyclerView recyclerView = null;
	  if(getAdapter() != null && (getAdapter() instanceof TopicTabAdapter) ){
	      TopicListFragment fragment = ((TopicTabAdapter) (getAdapter())).getCurrentFragment();
		  if(fragment != null)
			  recyclerView = fragment.recyclerView;
	  }
	  return recyclerView;
  }
}
