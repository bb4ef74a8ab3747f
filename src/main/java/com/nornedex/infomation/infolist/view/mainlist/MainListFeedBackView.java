/*
 * Binds a feedback entry to one of two layouts according to bean.type. Type "1" shows a small
 * rounded icon with a title and description; type "2" shows a wide image with a caption, and its
 * height is fitted to its width. bind loads images through glideRequestManager, so
 * setGlideRequestManager must be called first. Any other type leaves both layouts as they were.
 * When the bean has a uri, a tap logs a statistics event with the bean id and routes the uri
 * through UriRouter.
 */
package com.nornedex.infomation.infolist.view.mainlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.infomation.activity.views.GlideRequestManagerAware;
import com.nornedex.infomation.activity.views.transform.RoundedCornersTransformation;
import com.nornedex.infomation.infolist.bean.MainListFocusBean;
import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.utils.DisplayUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

public class MainListFeedBackView extends RelativeLayout implements GlideRequestManagerAware, ListItem {

    private RelativeLayout normalLayout;
    private RelativeLayout imageLayout;
    private ImageView image;
    private TextView text;
    private ImageView icon;
    private TextView title;
    private TextView desc;

    RequestManager glideRequestManager;

    public MainListFeedBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        normalLayout = (RelativeLayout) findViewById(R.id.layout_normal);
        imageLayout = (RelativeLayout) findViewById(R.id.layout_image);
        image = (ImageView) findViewById(R.id.image);
        text = (TextView) findViewById(R.id.text);
        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        desc = (TextView) findViewById(R.id.desc);
    }

    public void bind(final MainListFocusBean.FeedBackBean bean) {
        //类型1：图标加标题和描述，类型2：大图
        if("1".equals(bean.type)) {
            normalLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);

            glideRequestManager.load(bean.image)
                    .asBitmap()
                    .placeholder(R.drawable.main_list_img_placeholder)
                    .error(R.drawable.main_list_img_placeholder)
                    .animate(R.anim.crop_image_fade_anim)
                    .transform(new CenterCrop(getContext()), new RoundedCornersTransformation(getContext(), 6, false))
                    .into(icon);
            title.setText(bean.title);
            desc.setText(bean.desc);
        } else if("2".equals(bean.type)) {
            imageLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);

            // Memory and disk caching are both skipped, so each bind fetches this image again. The
            // transformation's last argument is true only when the title has non-whitespace text.
            glideRequestManager.load(bean.image)
                    .asBitmap()
                    .placeholder(R.drawable.main_list_img_placeholder)
                    .error(R.drawable.main_list_img_placeholder)
                    .animate(R.anim.crop_image_fade_anim)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .transform(new CenterCrop(getContext()), new RoundedCornersTransformation(getContext(), 6, !TextUtils.isEmpty(bean.title.trim())))
                    .into(image);
            text.setText(bean.title);
            // 适配图片高度
            adjustImageHeight();
        }
        // The listener is cleared when there is no uri, so a recycled view does not keep the
        // previous entry's link.
        if(!TextUtils.isEmpty(bean.uri)) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MxStatisticsAgent.onEvent("FirstPos_Attention_Click_PPC_YZY", "name", bean.id);
                    UriRouter.openUri(getContext(), bean.uri);
                }
            });
        } else {
            setOnClickListener(null);
        }
    }
    /**
     * 根据图片宽度适配图片高度
     */
    private int adjustImageHeight() {
        int imageWidth = image.getMeasuredWidth();
        if (imageWidth <= 0) {
            imageWidth = getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(28.0F);
        }
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.height = (int) ((float) imageWidth / 332f * 82f);
        image.setLayoutParams(layoutParams);
        return layoutParams.height;
    }

    /**
     * The ListItem activation callbacks are not used by this view.
     */
    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {

    }

    @Override
    public void deactivate(View currentView, int position) {

    }

    @Override
    public void setGlideRequestManager(RequestManager glideRequestManager) {
        this.glideRequestManager = glideRequestManager;
    }

    public RequestManager getGlideRequestManager() {
        return glideRequestManager;
    }
}
