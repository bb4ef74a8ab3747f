/*
 * Builds the app's server addresses and local storage paths. Every endpoint method appends a fixed
 * path to getBaseUrl(), which returns newsBaseUrl, so changing that one field moves all of them;
 * the two share links use their own fixed host instead. The storage paths are built once, when the
 * class loads, under the external storage directory.
 */
package com.nornedex.infomation.api;

import android.net.Uri;
import android.os.Environment;

public class ApiUrls {

    public static String devBaseUrl = "http://router.dev.newsapp.example/~developer/php7.1/news/public/index.php/";
    public static String testBaseUrl="http://app-news.router.test.newsapp.example/";

    public static String newsBaseUrl = "http://news.newsapp.example/";

    /**
     * Built once at class load, and it works only because newsBaseUrl is declared above it: moved
     * higher, it would read a null base. Later changes to newsBaseUrl do not update it.
     */
    public static final String privacyUrl=getBaseUrl()+"web/h5/privacy";

    public static final String updateDir = Environment.getExternalStorageDirectory().toString() + "/infomation/update/";
    public static String tempPhotoName="vlockerTempPhoto";
    public static String avatarPhotoName="vlockerAvatarPhoto";
    public static String pictureDir = Environment.getExternalStorageDirectory()+"/infomation/picture/";

    public static String getBaseUrl() {
        return newsBaseUrl;
    }

    /**
     * Whether url is a page of the app's own server, the only one that is handed the user's uid
     * and token.
     */
    public static boolean isAppPage(String url) {
        // A null url, or one with no host such as a relative path, gives a null host and so
        // returns false.
        String host = url == null ? null : Uri.parse(url).getHost();
        // Only the hosts are compared, by exact string match, so scheme, port and path never
        // affect the result.
        return host != null && host.equals(Uri.parse(getBaseUrl()).getHost());
    }

    public static String focusUrl(){
        return getBaseUrl()+"v2/medium/focus";
    }

    public static String hotUrl(){
        return getBaseUrl()+"v2/medium/hot";
    }

    public static String myPublishUrl(){
        return getBaseUrl() + "v2/user/my/publish";
    }

    public static String userHomepageUrl(){
        return getBaseUrl() + "api/user/homepage";
    }

    public static String myHomepageUrl(){
        // Same path as userHomepageUrl.
        return getBaseUrl() + "api/user/homepage";
    }

    public static String searchSuggestUrl(){
        return getBaseUrl() + "v2/search/suggest";
    }

    public static String integralOperateUrl(){
        return getBaseUrl() + "v2/integral/operate/main";
    }

    public static String integralPacketUrl(){
        return getBaseUrl() + "v2/integral/packet/main";
    }

    public static String integralPacketAddUrl(){
        return getBaseUrl() + "v2/integral/packet/add";
    }

    public static String topicDetailUrl(){
        return getBaseUrl() + "api/topic/detail";
    }

    public static String momentShareUrl(String momentId){
        return "https://afe.newsapp.example/moment/share.html#!/main?id=" + momentId;
    }

    public static String topicShareUrl(String topicId){
        return "https://afe.newsapp.example/moment/topic/share.html#!/main?id=" + topicId;
    }
    
    public static String photoPath(int action) {
        // Only 1003 selects the temporary photo file; any other action, including 0, selects the
        // avatar file.
        if (action == 1003) {
            return pictureDir + tempPhotoName + ".jpg";
        } else {
            return pictureDir + avatarPhotoName + ".jpg";
        }
    }

    /**
     * Both folders sit under pictureDir's path and are fixed at class load like updateDir.
     */
    public static final String shareDir = Environment.getExternalStorageDirectory().toString() + "/infomation/picture/share/";
    public static final String saveDir = Environment.getExternalStorageDirectory().toString() + "/infomation/picture/save/";
}
