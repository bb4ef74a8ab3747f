/*
 * Configures Glide to keep its disk cache in the app's internal cache directory with an 80 MB
 * limit, and leaves component registration at Glide's defaults.
 */
package com.nornedex.infomation.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

/**
 * 自定义 Glide 配置，设置图片缓存大小
 */
public class NewsGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 * 1024 * 80 = 83,886,080 bytes.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 1024 * 1024 * 80));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
