/*
 * A search result card for a special topic. setData loads the topic image through a RequestManager
 * supplied earlier, sizes it to a fixed aspect ratio of the screen width, and sends taps to the
 * topic page. A show event is sent the first time the card is attached, and a click event on each
 * tap, both carrying the topic name.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.infomation.activity.views.transform.RoundedCornersTransformation;
import com.nornedex.infomation.infolist.bean.SpecialCardBean;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

public class SearchSpecialCardView extends LinearLayout implements GlideRequestManagerAware, ListItem {

    public SearchSpecialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView specialImage;
    private com.bumptech.glide.RequestManager glideManager;
    private SpecialCardBean cardBean;
    /**
     * Nothing here clears this flag, so each view instance reports the show event at most once,
     * for the topic it holds when first attached.
     */
    private boolean statisticsSent = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        specialImage = (ImageView) findViewById(R.id.special_img);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setData must have stored cardBean before the card first attaches, since its name is read
        // here.
        if (!statisticsSent) {
            statisticsSent = true;
            MxStatisticsAgent.onEvent("ThemeTopic_Show_SearchResult_PPC_YZY", "name", cardBean.name);
        }

    }

    public void setData(final SpecialCardBean cardBean) {
        this.cardBean = cardBean;
        // An empty img skips loading and clears any previous image of a recycled view.
        // setGlideRequestManager must be called before setData.
        if (!TextUtils.isEmpty(cardBean.img)) {
            // CenterCrop fills the box first, then RoundedCornersTransformation rounds it with
            // radius 6. The placeholder shows while loading and again on error.
            glideManager
                    .load(cardBean.img)
                    .asBitmap()
                    .placeholder(R.drawable.main_list_img_placeholder)
                    .error(R.drawable.main_list_img_placeholder)
                    .animate(R.anim.crop_image_fade_anim)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                            new com.bumptech.glide.load.resource.bitmap.CenterCrop(getContext()),
                            new RoundedCornersTransformation(getContext(), 6, false)})
                    .into(specialImage);
        } else {
            com.bumptech.glide.Glide.clear(specialImage);
            specialImage.setImageDrawable(null);
        }
        // The image is resized in both branches, so an empty card keeps the same height.
        resizeImage();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MxStatisticsAgent.onEvent("ThemeTopic_Click_SearchResult_PPC_YZY", "name", cardBean.name);
                String originUrl = "jalmelio://news/topic/special?id=";
                // The topic id is appended to the fixed route and opened through UriRouter.
                String path = originUrl + cardBean.id;
                UriRouter.openUri(getContext(), path);
            }
        });
    }

    private int resizeImage() {
        // The height follows the screen width, not the card's width. On a 1080 px wide screen it
        // is 1080 / 331 * 146 = 476.4, cut to 476 px.
        final ViewGroup.LayoutParams params = specialImage.getLayoutParams();
        //按331x146的比例计算高度
        params.height = (int) (getResources().getDisplayMetrics().widthPixels / 331f * 146);
        specialImage.setLayoutParams(params);
        return params.height;
    }

    @Override
    public void setActive(View newView, int newPosition) {
    }

    @Override
    public void deactivate(View currentView, int position) {
    }

    @Override
    public void setGlideRequestManager(com.bumptech.glide.RequestManager glideRequestManager) {
        glideManager = glideRequestManager;
    }

    public com.bumptech.glide.RequestManager getGlideRequestManager() {
        return glideManager;
    }
}
