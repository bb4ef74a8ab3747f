package com.nornedex.infomation.activity.views.banners;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nornedex.infomation.R;

/**
 * Makes the image views of a Banner and loads each page's image into its view with Glide.
 */
public class BannerImageLoader {

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Loads url, cropped to fill the view, with the list image placeholder until it arrives.
     */
    public void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .placeholder(R.drawable.main_list_img_placeholder)
                .error(R.drawable.main_list_img_placeholder)
                .centerCrop()
                .into(imageView);
    }
}
