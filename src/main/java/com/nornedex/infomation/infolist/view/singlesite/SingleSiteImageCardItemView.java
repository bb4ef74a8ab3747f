/*
 * Shows one image thumbnail with an optional badge for GIF or long images and an optional count of
 * further images. setImageUrl picks the badge and the load request from the image's mime type and
 * size. It decodes at a width capped at 320 px, with the height scaled by the aspect ratio.
 * setRadius stores a corner style and a radius in pixels.
 */
package com.nornedex.infomation.infolist.view.singlesite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.views.TopCropImageView;
import com.nornedex.infomation.activity.views.transform.CornerStyle;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.utils.DensityUtils2;

public class SingleSiteImageCardItemView extends RelativeLayout {
    public TopCropImageView image;
    private TextView moreNumView;
    private ImageView typeIconView;
    /**
     * Either 0 or 3 dp converted to pixels, set by setRadius.
     */
    private int radius;

    private CornerStyle.CornerPosition cornerType;

    public SingleSiteImageCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        image = (TopCropImageView) findViewById(R.id.img);
        moreNumView = (TextView) findViewById(R.id.more_num);
        typeIconView = (ImageView) findViewById(R.id.img_type);
    }

    /**
     * hasRealSize changes the request only for GIFs. All other images load the small url as a
     * bitmap.
     */
    public void setImageUrl(boolean hasRealSize, RequestManager requestManager, ImageBean imageBean) {
        if ("image/gif".equals(imageBean.info.mime)) {
            typeIconView.setVisibility(View.VISIBLE);
            requestManager.load(Integer.valueOf(R.drawable.pic_gif)).crossFade().into(typeIconView);

            if (hasRealSize) {
                // Integer.MIN_VALUE is the size Glide treats as original when width or height
                // isn't positive. Example: 640x1000 gives width 320, ratio 1.5625 and height 500.
                int maxWidth = Integer.MIN_VALUE, maxHeight = Integer.MIN_VALUE;
                if (imageBean.info != null && imageBean.info.width > 0 && imageBean.info.height > 0)
                {
                    maxWidth = Math.min(320, imageBean.info.width);
                    float f = (float) imageBean.info.height / imageBean.info.width;
                    maxHeight = (int)(maxWidth * f);
                }

                // The small url at the capped size, shown while the large image loads.
                DrawableRequestBuilder<String> thumbnailRequest = requestManager
                        .load(imageBean.url)
                        .placeholder(R.drawable.main_list_img_placeholder)
                        .error(R.drawable.main_list_img_placeholder)
                        .override(maxWidth, maxHeight);

                // The large url at original size. Without asBitmap, Glide may decode it as an
                // animated GIF.
                requestManager.load(imageBean.large.url)
                        .animate(R.anim.crop_image_fade_anim)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .thumbnail(thumbnailRequest)
                        .placeholder(R.drawable.main_list_img_placeholder)
                        .error(R.drawable.main_list_img_placeholder)
                        .into(image);
            } else {
                int maxWidth = Integer.MIN_VALUE, maxHeight = Integer.MIN_VALUE;
                if (imageBean.info != null && imageBean.info.width > 0 && imageBean.info.height > 0)
                {
                    maxWidth = Math.min(320, imageBean.info.width);
                    float f = (float) imageBean.info.height / imageBean.info.width;
                    maxHeight = (int)(maxWidth * f);
                }
                // asBitmap decodes the small url as a static image, so the GIF does not animate
                // here.
                requestManager
                        .load(imageBean.url)
                        .asBitmap()
                        .animate(R.anim.crop_image_fade_anim)
                        .override(maxWidth, maxHeight)
                        .placeholder(R.drawable.main_list_img_placeholder)
                        .placeholder(R.drawable.main_list_img_placeholder)
                        .error(R.drawable.main_list_img_placeholder)
                        .into(image);
            }
        } else {
            // Example: 300x700 counts as long because 700 > 600.
            if (imageBean.info.height > imageBean.info.width * 2) {// 长图
                typeIconView.setVisibility(View.VISIBLE);
                requestManager.load(Integer.valueOf(R.drawable.pic_long)).crossFade().into(typeIconView);

                int maxWidth = Integer.MIN_VALUE, maxHeight = Integer.MIN_VALUE;
                if (imageBean.info != null && imageBean.info.width > 0 && imageBean.info.height > 0)
                {
                    maxWidth = Math.min(320, imageBean.info.width);
                    float f = (float) imageBean.info.height / imageBean.info.width;
                    maxHeight = (int)(maxWidth * f);
                }
                requestManager
                        .load(imageBean.url)
                        .asBitmap()
                        .animate(R.anim.crop_image_fade_anim)
                        .override(maxWidth, maxHeight)
                        .placeholder(R.drawable.main_list_img_placeholder)
                        .error(R.drawable.main_list_img_placeholder)
                        .into(image);
            } else {
                // Every branch sets the badge visibility, so a view bound again never keeps an
                // earlier badge.
                typeIconView.setVisibility(View.GONE);

                int maxWidth = Integer.MIN_VALUE, maxHeight = Integer.MIN_VALUE;
                if (imageBean.info != null && imageBean.info.width > 0 && imageBean.info.height > 0)
                {
                    maxWidth = Math.min(320, imageBean.info.width);
                    float f = (float) imageBean.info.height / imageBean.info.width;
                    maxHeight = (int)(maxWidth * f);
                }
                requestManager
                        .load(imageBean.url)
                        .asBitmap()
                        .animate(R.anim.crop_image_fade_anim)
                        .override(maxWidth, maxHeight)
                        .placeholder(R.drawable.main_list_img_placeholder)
                        .error(R.drawable.main_list_img_placeholder)
                        .into(image);
            }
        }
    }

    public void setMoreNum(int num) {
        // Makes the count visible. Nothing in this class hides it again.
        moreNumView.setVisibility(View.VISIBLE);
        moreNumView.setText(num + "图");
    }

   public void setRadius( CornerStyle.CornerPosition cornerType) {
       this.cornerType = cornerType;
       // A null style falls back to all corners with radius 0. Any other style gets 3 dp.
       if(cornerType==null) {
           this.cornerType = CornerStyle.CornerPosition.ALL;
           radius = 0;
       }
       else {
           radius = DensityUtils2.dp2px(3.0F);
       }
   }


    /**
     * Returns null before inflation, or whatever the image view holds, which may also be null when
     * nothing has loaded.
     */
    public Drawable getSrcDrawable() {
        return image != null ? image.getDrawable() : null;
    }
}
