/*
 * Hosts an image carousel on the user menu: bindData collects each banner item's image URL, feeds
 * them to the Banner with a click handler, and starts it. A tap opens the tapped item's uri
 * through UriRouter and logs a statistics event. Autoplay is switched on or off by image count in
 * bindData, and then by window attach/detach and by setUserVisibleHint, which the owner must call
 * itself.
 */
package com.nornedex.infomation.user.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.infomation.activity.views.banners.Banner;
import com.nornedex.infomation.activity.views.banners.BannerImageLoader;
import com.nornedex.infomation.activity.views.banners.OnBannerClickListener;
import com.nornedex.infomation.user.entity.NewUserBannerCardBean;
import com.nornedex.infomation.user.entity.UserMenuBannerPOJO;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.ArrayList;
import java.util.List;

public class NewUserBannerLayout extends RelativeLayout {

    Banner banner;
    /**
     * Kept in the same order as imageUrls, so a click position indexes the item whose image was
     * shown.
     */
    List<UserMenuBannerPOJO> bannerList;
    List<String> imageUrls = new ArrayList<>();

    public NewUserBannerLayout(Context context) {
        super(context);
    }

    public NewUserBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewUserBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        banner = (Banner) findViewById(R.id.mBanner);
        // Autoplay starts enabled, and bindData later sets it from the image count.
        banner.setAutoPlay(true);
    }

    public static NewUserBannerLayout create(ViewGroup parent){
        // Inflates without attaching; parent supplies only the context and layout params.
        return (NewUserBannerLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.user_menu_banner_layout, parent, false);
    }

    public void bindData(NewUserBannerCardBean cardData) {
        // A null card or list leaves the banner showing what it had.
        if (cardData == null || cardData.bannerPOJOS == null) {
            return;
        }
        bannerList = cardData.bannerPOJOS;
        // Cleared first so that a rebind replaces the URL list instead of appending to it.
        imageUrls.clear();

        for (UserMenuBannerPOJO item : cardData.bannerPOJOS) {
            imageUrls.add(item.img);
        }
        // One image or none turns autoplay off, and two or more turn it on.
        if (imageUrls.size() <= 1){
            banner.setAutoPlay(false);
        }else {
            banner.setAutoPlay(true);
        }

        banner.setImages(imageUrls)
                .setImageLoader(new BannerImageLoader())
                .setOnBannerClickListener(new OnBannerClickListener() {
                    @Override
                    public void onBannerClick(int position) {
                        // position 当前item的位置
                        if (bannerList != null && position < bannerList.size() && position >= 0) {
                            UriRouter.openUri(getContext(), bannerList.get(position).uri);
                            // Logs the click with the item id under the "type" key.
                            MxStatisticsAgent.onEvent("Excitation_Banner_Click_ZJ","type",bannerList.get(position).id);
                        }
                    }
                })
                .start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // banner is null until inflation finishes, hence the null checks here and below.
        if (banner != null){
            banner.startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (banner != null){
            banner.stopAutoPlay();
        }

    }

    /**
     * This is a plain method rather than a Fragment override, so the owner has to call it whenever
     * visibility changes.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) { // 可见时开启轮播
            if (banner != null){
                banner.startAutoPlay();
            }

        } else { // 不可见时关闭轮播
            if (banner != null){
                banner.stopAutoPlay();
            }
        }

    }
}
