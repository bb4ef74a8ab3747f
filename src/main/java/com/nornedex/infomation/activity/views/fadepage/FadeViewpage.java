/*
 * Stacks one full-size ImageView per topic in a FrameLayout and switches between them by fading
 * alpha instead of sliding. setData rebuilds the stack with every image transparent, so nothing
 * shows until setCurrentItem fades a page in. Each later call fades the previous page out and the
 * new one in over 300 ms; the smoothScroll flag is not read. Touches are never handled here. After
 * the view detaches from the window the page list is dropped, and later setCurrentItem calls do
 * nothing.
 */
package com.nornedex.infomation.activity.views.fadepage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.TopicClassBean;
import com.nornedex.infomation.activity.beans.TopicLocalClassBean;

import java.util.ArrayList;
import java.util.List;

public class FadeViewpage extends FrameLayout {

	private List<View> pageViews = new ArrayList<View>();

	int currentIndex = 0;

	public FadeViewpage(Context context) {
		super(context);

		init();
	}

	public FadeViewpage(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	void init() {

	}

	public void setData(List<TopicClassBean> strTopicList) {

		pageViews.clear();
		removeAllViews();
		currentIndex = 0;

		for (int i = 0; i < strTopicList.size(); i++) {

			TopicClassBean topicBean = strTopicList.get(i);
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// Only local topics with an empty image fall back to the mgattention drawable. All
			// other topics load getImg() as it is.
			if (topicBean instanceof TopicLocalClassBean) {
				if (TextUtils.isEmpty(topicBean.getImg()))
					Glide.with(view.getContext()).load(Integer.valueOf(R.drawable.mgattention)).asBitmap().animate(R.anim.crop_image_fade_anim).into(view);
				else
					Glide.with(view.getContext()).load(topicBean.getImg()).asBitmap().animate(R.anim.crop_image_fade_anim).into(view);
			} else {
				Glide.with(view.getContext()).load(topicBean.getImg()).asBitmap().animate(R.anim.crop_image_fade_anim).into(view);
			}

			pageViews.add(view);

			view.setAlpha(0f);
			addView(view);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false leaves every touch unconsumed.
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (pageViews != null)
			pageViews.clear();

		pageViews = null;

	}

	public void setCurrentItem(int item, boolean smoothScroll) {

		if (pageViews != null && item < pageViews.size()) {

			// Example: right after setData, setCurrentItem(0) takes the else branch and fades page
			// 0 in. A following setCurrentItem(2) fades page 2 in and page 0 out.
			if (currentIndex != item) {
				View oldPage = pageViews.get(currentIndex);
				View newPage = pageViews.get(item);

				newPage.clearAnimation();
				newPage.animate().alpha(1f).setDuration(300).start();

				oldPage.clearAnimation();
				oldPage.animate().alpha(0f).setDuration(300).start();

			} else {
				View newPage = pageViews.get(item);
				newPage.clearAnimation();
				newPage.animate().alpha(1f).setDuration(300).start();
			}

			currentIndex = item;

		}

	}

}
