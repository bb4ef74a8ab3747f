/*
 * Opens ShareActivity for a card, a topic, a single site or a single image, and each variant packs
 * the same extras: id, title, content, url, from, and optionally bmp. The from value tells
 * ShareActivity which entry point started it. The share URL comes from ApiUrls for either the card
 * or its topic. Every intent gets FLAG_ACTIVITY_NEW_TASK, so the context may be an application or
 * service context, not only an activity.
 */
package com.nornedex.infomation.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.infolist.activity.ShareActivity;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.SingleSiteBean;
import com.nornedex.infomation.user.service.UserUtils;

public class ShareIntentHelper {
    public static void shareCard(MainListCardBean bean, Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("id", bean.id);
        // Graphic cards use the content title; any other type uses the description.
        intent.putExtra("title", "graphic".equals(bean.type) ? bean.content.title : bean.content.desc);
        // The content line is the topic name wrapped in a fixed Chinese label.
        intent.putExtra("content", "来自[" + bean.topicName + "]主题站");
        intent.putExtra("url", ApiUrls.momentShareUrl(bean.id));
        intent.putExtra("from", "share_from_news");
        String bmpUrl = getShareImageUrl(bean);
        // bmp is set only when a first image or a cover URL exists.
        if (!TextUtils.isEmpty(bmpUrl)) intent.putExtra("bmp", bmpUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareTopic(MainListCardBean bean, Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("id", bean.id);
        // Uses the content title whatever the card type, unlike shareCard.
        intent.putExtra("title", bean.content.title);
        intent.putExtra("content", "来自[" + bean.topicName + "]主题站");
        // The id extra is the card id, while the URL is built from the card's topicId.
        intent.putExtra("url", ApiUrls.topicShareUrl(bean.topicId));
        // Marks the share as coming from the current user's own post when the card's uid equals
        // the logged-in uid; a null uid on the card makes this call throw.
        if (bean.user.uid.equals(UserUtils.getUid()))
            intent.putExtra("from", "share_from_mine");
        else
            intent.putExtra("from", "share_from_user");
        String bmpUrl = getShareImageUrl(bean);
        if (!TextUtils.isEmpty(bmpUrl)) intent.putExtra("bmp", bmpUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareSingleSite(SingleSiteBean bean, Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        // Here the id extra and the URL both come from the topic id.
        intent.putExtra("id", bean.topic.id);
        intent.putExtra("title", bean.topic.desc);
        intent.putExtra("content", "来自[" + bean.topic.topicName + "]主题站");
        intent.putExtra("url", ApiUrls.topicShareUrl(bean.topic.id));
        intent.putExtra("from", "share_from_theme");
        String bmpUrl = getSingleSiteImageUrl(bean);
        if (!TextUtils.isEmpty(bmpUrl)) intent.putExtra("bmp", bmpUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareImage(MainListCardBean bean, int position, Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("id", bean.id);
        intent.putExtra("title", "graphic".equals(bean.type) ? bean.content.title : bean.content.desc);
        intent.putExtra("content", "来自[" + bean.topicName + "]主题站");
        intent.putExtra("url", ApiUrls.momentShareUrl(bean.id));
        // Uses the large rendition of the chosen image; position must be a valid index into
        // images.
        intent.putExtra("bmp", bean.content.images.get(position).large.url);
        intent.putExtra("bmpType", getImageType(bean.content.images.get(position)));
        intent.putExtra("from", "share_from_image");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getImageType(ImageBean imageBean) {
        String type = "";
        try {
            // Keeps everything after the first slash, e.g. image/gif gives gif. With no slash,
            // indexOf is -1 and the whole string is kept. A missing info or mime is caught and
            // gives an empty string.
            type = imageBean.info.mime.substring(imageBean.info.mime.indexOf("/") + 1, imageBean.info.mime.length());
        } catch (Exception e) {
        }
        return type;
    }

    private static String getShareImageUrl(MainListCardBean bean) {
        // Prefers the first image's URL, then the cover's, and otherwise returns an empty string
        // so the caller skips bmp.
        return bean.content.images.size() > 0 ? bean.content.images.get(0).url :
                bean.content.cover != null ? bean.content.cover.url : "";
    }

    private static String getSingleSiteImageUrl(SingleSiteBean bean) {
        return bean.topic.icon.url;
    }
}
