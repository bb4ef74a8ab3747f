/*
 * Builds the community channel's HTTP calls as RxJava Observables. Each public static method
 * builds an absolute endpoint URL from ApiUrls.getBaseUrl() plus a path. It passes that URL and
 * its arguments to the matching CommunityService method, then hands the raw response Observable to
 * the ApiRequest wrapper that suits the response shape. CommunityService is a Retrofit interface
 * whose methods all send POST with parameters in the query string and take the target through
 * @Url, so the base URL is read again on every call instead of being fixed when the service is
 * created. The service is created lazily once through a holder class and shared by all callers.
 * Image upload is the one two-stage path: compressAndUploadImages compresses a local file, then
 * subscribes the caller's Subscriber to uploadImage.
 */
package com.nornedex.infomation.user.service;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nornedex.infomation.activity.beans.CommentsListBean;
import com.nornedex.infomation.activity.beans.LikeCountBean;
import com.nornedex.infomation.activity.beans.PublishImageBean;
import com.nornedex.infomation.activity.beans.PublishMoodBean;
import com.nornedex.infomation.activity.beans.ReplyBean;
import com.nornedex.infomation.activity.beans.SearchTagBean;
import com.nornedex.infomation.activity.beans.SubCommentsListBean;
import com.nornedex.infomation.activity.beans.TopicCardBean;
import com.nornedex.infomation.activity.beans.TopicRecoListBean;
import com.nornedex.infomation.activity.beans.TopicsClassListBean;
import com.nornedex.infomation.activity.beans.TopicsFlollowBean;
import com.nornedex.infomation.activity.beans.TopicsListBean;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.infolist.bean.MainListCardBean;
import com.nornedex.infomation.infolist.bean.ReportBean;
import com.nornedex.infomation.infolist.bean.SearchOverAllBean;
import com.nornedex.infomation.infolist.bean.SingleSiteContentBean;
import com.nornedex.infomation.net.api.ApiRequest;
import com.nornedex.infomation.net.entity.ApiResultCodeEntity;
import com.nornedex.infomation.net.entity.ApiResultEntity;
import com.nornedex.infomation.user.entity.FansPOJO;
import com.nornedex.infomation.user.entity.MessageCount;
import com.nornedex.infomation.user.entity.MessageListBean;
import com.nornedex.infomation.utils.compress.CompressFilter;
import com.nornedex.infomation.utils.compress.CompressListener;
import com.nornedex.infomation.utils.compress.ImageCompressor;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.util.List;

/**
 * 圈子频道的网络请求
 *
 */
public class CommunityApi {

    /**
     * Paged list calls go through observableHandleWithListMeta, which also receives the isRefresh
     * flag. The service returns Observable<ApiResultEntity<TopicRecoListBean>> while this method
     * returns Observable<TopicRecoListBean>, so the wrapper hands back the entity's payload rather
     * than the entity.
     */
    public static Observable<TopicRecoListBean> getRecommendedTopics(int isRefresh, int page) {
        return ApiRequest.observableHandleWithListMeta(
                isRefresh,
                getService().getRecommendedTopics(
                        ApiUrls.getBaseUrl() + "v2/topic/recommend",
                        page));
    }

    /**
     * Uses the same list wrapper as getRecommendedTopics, but the request carries no parameters
     * beyond the URL.
     */
    public static Observable<TopicsClassListBean> getTopicClasses(int isRefresh) {
        return ApiRequest.observableHandleWithListMeta(
                isRefresh,
                getService().getTopicClasses(
                        ApiUrls.getBaseUrl() + "v2/medium/main"));
    }

    /**
     * Non-list calls use observableHandle, which takes no refresh flag; the type change from
     * ApiResultEntity<MessageListBean> to MessageListBean shows it unwraps the payload. This path
     * is "v2/user/message/main", separate from the "api/user/message/main" path that
     * getMessageCount posts to.
     */
    public static Observable<MessageListBean> getMessages(String uid, int page) {
        return ApiRequest.observableHandle(
                getService().getMessages(
                        ApiUrls.getBaseUrl() + "v2/user/message/main",
                        uid,
                        page));

    }

    public static Observable<TopicsFlollowBean> getFollowedTopics(String uid) {
        return ApiRequest.observableHandle(
                getService().getFollowedTopics(
                        ApiUrls.getBaseUrl() + "v2/user/my/follow",
                        uid));
    }

    /**
     * Posts to the older "api/topic/main" path, while getTopicListV2 targets "v2/topic/main".
     */
    public static Observable<TopicsListBean> getTopicList(int isRefresh, int page, String cid, String type, String uid) {
        return ApiRequest.observableHandleWithListMeta(
                isRefresh,
                getService().getTopicList(
                        ApiUrls.getBaseUrl() + "api/topic/main",
                        page, cid, type, uid));
    }

    public static Observable<TopicsListBean> getSubscribedTopics(int isRefresh, int page, String uid) {
        return ApiRequest.observableHandleWithListMeta(
                isRefresh,
                getService().getSubscribedTopics(
                        ApiUrls.getBaseUrl() + "api/user/mysub",
                        page, uid));
    }

    /**
     * Unlike the other methods, the caller supplies the whole URL, so this one method can serve
     * any endpoint that accepts page, uid and authorUid and answers with a FansPOJO.
     */
    public static Observable<FansPOJO> getFans(String url, int page, String uid, String authorUid) {
        return ApiRequest.observableHandle(
                getService().getFans(url, page, uid, authorUid));

    }

    public static Observable<TopicsListBean> getTopicListV2(int isRefresh, int page, String cid, String type, String uid) {
        return ApiRequest.observableHandleWithListMeta(
                isRefresh,
                getService().getTopicListV2(
                        ApiUrls.getBaseUrl() + "v2/topic/main",
                        page, cid, type, uid));
    }


    public static Observable<CommentsListBean> getComments(int isRefresh, int page, String tid, String cid, String uid) {
        return ApiRequest.observableHandleWithListMeta(
                isRefresh,
                getService().getComments(
                        ApiUrls.getBaseUrl() + "api/comment/get",
                        page, tid, cid, uid));
    }

    public static Observable<SubCommentsListBean> getSubComments(int isRefresh, int page, String commentId, String uid) {
        return ApiRequest.observableHandleWithListMeta(
                isRefresh,
                getService().getSubComments(
                        ApiUrls.getBaseUrl() + "api/comment/detail",
                        page, commentId, uid));
    }

    /**
     * Unpacks the ReplyBean into seven query parameters in the order the service declares them.
     * type is an int and is therefore always sent, while null string fields are left out of the
     * query by Retrofit.
     */
    public static Observable<String> addComment(ReplyBean replyBean) {
        return ApiRequest.observableHandle(getService().addComment(
                ApiUrls.getBaseUrl() + "api/comment/add",
                replyBean.getUid(), replyBean.getImg(), replyBean.getContent(), replyBean.getCid(),
                replyBean.getTargetUid(), replyBean.getTargetCid(), replyBean.getType()));
    }


    /**
     * tid, the push id and uid are sent under the query names tid, jpush_id and uid, and the
     * caller receives the List of TopicCardBean unwrapped from the result entity.
     */
    public static Observable<List<TopicCardBean>> syncTopics(String tid, String jpushId, String uid) {
        return ApiRequest.observableHandle(getService().syncTopics(
                ApiUrls.getBaseUrl() + "api/topic/synch",
                tid, jpushId, uid));
    }

    /**
     * getMediumDetail and getMediumDetailWithUser post to the same path with the same query
     * parameters and response type; they differ only in which service method is invoked.
     */
    public static Observable<MainListCardBean> getMediumDetail(String uid, String cid) {
        return ApiRequest.observableHandle(getService().getMediumDetail(
                ApiUrls.getBaseUrl() + "api/medium/detail",
                uid, cid));
    }

    public static Observable<MainListCardBean> getMediumDetailWithUser(String uid, String cid) {
        return ApiRequest.observableHandle(getService().getMediumDetailWithUser(
                ApiUrls.getBaseUrl() + "api/medium/detail",
                uid, cid));
    }

    /**
     * Endpoints that answer with ApiResultCodeEntity, which has no payload type parameter, go
     * through observableHandleComment instead of observableHandle. The bean's getTargetid value is
     * sent under the query name targetUid.
     */
    public static Observable<ApiResultCodeEntity> likeComment(LikeCountBean likeCountBean) {
        return ApiRequest.observableHandleComment(getService().likeComment(
                ApiUrls.getBaseUrl() + "api/comment/like",
                likeCountBean.getUid(), likeCountBean.getCid(), likeCountBean.getTargetid(),
                likeCountBean.getStatus()));
    }

    public static Observable<ApiResultCodeEntity> reportComment(String cid) {
        return ApiRequest.observableHandleComment(getService().reportComment(
                ApiUrls.getBaseUrl() + "api/comment/report",
                cid));
    }

    /**
     * This is the only method here whose URL comes from ApiUrls.integralPacketAddUrl() and whose
     * response goes through observableHandleNoMapFunc, so the caller receives the whole
     * ApiResultEntity<String> instead of an unwrapped payload.
     */
    public static Observable<ApiResultEntity<String>> addIntegralPacket(String uid,int num) {
        return ApiRequest.observableHandleNoMapFunc(getService().addIntegralPacket(
                ApiUrls.integralPacketAddUrl(),
                uid,
                num));
    }

    /**
     * The daily and wallet integral lookups below share this shape: one uid query parameter, a
     * separate "v2/integral/..." path, and an Integer payload unwrapped by observableHandle.
     */
    public static Observable<Integer> getDailyShareIntegral(String uid) {
        return ApiRequest.observableHandle(getService().getDailyShareIntegral(
                ApiUrls.getBaseUrl() + "v2/integral/daily/share",
                uid));
    }

    public static Observable<Integer> getDailyReadTimeIntegral(String uid) {
        return ApiRequest.observableHandle(getService().getDailyReadTimeIntegral(
                ApiUrls.getBaseUrl() + "v2/integral/daily/readtime",
                uid));
    }

    /**
     * option is an int, so it is always present in the query next to uid and cid.
     */
    public static Observable<String> voteMedium(String uid, String cid, int option) {
        return ApiRequest.observableHandle(getService().voteMedium(
                ApiUrls.getBaseUrl() + "v2/medium/ballot",
                uid, cid, option));
    }

    public static Observable<Integer> getDailyCommentIntegral(String uid) {
        return ApiRequest.observableHandle(getService().getDailyCommentIntegral(
                ApiUrls.getBaseUrl() + "v2/integral/daily/comment",
                uid));
    }

    public static Observable<Integer> getDailyReadIntegral(String uid) {
        return ApiRequest.observableHandle(getService().getDailyReadIntegral(
                ApiUrls.getBaseUrl() + "v2/integral/daily/read",
                uid));
    }

    public static Observable<Integer> getDailyUsualReadIntegral(String uid) {
        return ApiRequest.observableHandle(getService().getDailyUsualReadIntegral(
                ApiUrls.getBaseUrl() + "v2/integral/daily/usualread",
                uid));
    }

    public static Observable<Integer> getWalletReadIntegral(String uid) {
        return ApiRequest.observableHandle(getService().getWalletReadIntegral(
                ApiUrls.getBaseUrl() + "v2/integral/wallet/read",
                uid
        ));
    }

    public static Observable<Integer> getWalletInfo(String uid) {
        return ApiRequest.observableHandle(getService().getWalletInfo(
                ApiUrls.getBaseUrl() + "v2/integral/wallet/info",
                uid
        ));
    }

    /**
     * The boolean only picks the path: "v2/push/add" when true and "v2/push/remove" when false.
     * Both send the same parameters, so pushSubscribe(false, "7", "12") posts uid=7 and tid=12 to
     * the remove path.
     */
    public static Observable<ApiResultCodeEntity> pushSubscribe(boolean isSubscribe, String uid, String tid) {
        return ApiRequest.observableHandleComment(getService().updatePushSubscription(
                ApiUrls.getBaseUrl() + (isSubscribe ? "v2/push/add" : "v2/push/remove"),
                uid, tid));
    }

    /**
     * Uses the same toggle pattern: true selects "v2/user/follow" and false selects
     * "v2/user/unfollow", with the target sent under the query name targetUserUid.
     */
    public static Observable<ApiResultCodeEntity> followUser(boolean isFollow, String uid, String targetUserUid) {
        return ApiRequest.observableHandleComment(getService().updateUserFollow(
                ApiUrls.getBaseUrl() + (isFollow ? "v2/user/follow" : "v2/user/unfollow"),
                uid, targetUserUid));
    }

    /**
     * true selects "api/topic/sub" and false selects "api/topic/unsub". Unlike pushSubscribe,
     * these are api/ paths rather than v2/ paths.
     */
    public static Observable<ApiResultCodeEntity> subscribeTopic(boolean isSubscribe, String uid, String tid) {
        return ApiRequest.observableHandleComment(getService().updateTopicSubscription(
                ApiUrls.getBaseUrl() + (isSubscribe ? "api/topic/sub" : "api/topic/unsub"),
                uid, tid));
    }

    /**
     * The flag picks "api/medium/like" or "api/medium/unlike". status is sent in both cases as its
     * own string parameter, independent of isLike.
     */
    public static Observable<ApiResultCodeEntity> likeMedium(boolean isLike, String uid, String cid, String status) {
        return ApiRequest.observableHandleComment(getService().updateMediumLike(
                ApiUrls.getBaseUrl() + (isLike ? "api/medium/like" : "api/medium/unlike"),
                uid, cid, status));
    }

    public static Observable<MessageCount> getMessageCount(String uid) {
        return ApiRequest.observableHandle(getService().getMessageCount(
                ApiUrls.getBaseUrl() + "api/user/message/main",
                uid));
    }

    public static Observable<SingleSiteContentBean> getLikedContent(String uid, int page) {
        return ApiRequest.observableHandle(getService().getLikedContent(
                ApiUrls.getBaseUrl() + "api/user/mylike",
                uid, page));
    }

    // 压缩图片后，再上传
    public static void compressAndUploadImages(final String path, final Subscriber<PublishImageBean> subscriber) {
        // 1. 指定压缩文件输出目录，用于存放压缩后的图片
        final String sd = Environment.getExternalStorageDirectory().toString() + "/infomation/compressimage/";
        // Compressed output goes into an "image/" subfolder of sd, created together with any
        // missing parent folders when it does not exist yet.
        String imagesOutputDir = sd + "image/";
        File imageDir = new File(imagesOutputDir);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        // The ".nomedia" entry sits in sd itself, the parent of the image folder, and is created
        // only when absent, so repeated calls leave it untouched.
        File nomedia = new File(sd + ".nomedia");
        if (!nomedia.exists()) {
            nomedia.mkdir();
        }
        // 2. 初始化工具类
        ImageCompressor.with(MyApplication.getInstance())
                .load(path)
                .setThreshold(100)
                // 压缩后的输出目录
                .setTargetDir(imagesOutputDir)
                .filter(new CompressFilter() {
                    // Returns false for an empty or null path and for any path whose lowercase
                    // form ends in ".gif", so "a.GIF" is refused and "a.jpg" accepted.
                    @Override
                    public boolean apply(String s) {
                        if (TextUtils.isEmpty(s) || s.toLowerCase().endsWith(".gif")) {
                            return false;
                        }
                        return true;
                    }
                })
                .setCompressListener(new CompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // If the file reported by the compressor does not exist, the original path
                        // is uploaded instead.
                        if (!file.exists()) {
                            file = new File(path);
                        }
                        // The upload starts inside this callback and the caller's subscriber is
                        // attached here. Both the title and the filename argument are the literal
                        // "ktime".
                        CommunityApi.uploadImage("ktime", "ktime", file).subscribe(subscriber);
                    }

                    @Override
                    public void onError(Throwable th) {
                        // On a compression error the original, uncompressed file is uploaded, so
                        // the subscriber gets an upload result after both a successful and a
                        // failed compression.
                        CommunityApi.uploadImage("ktime", "ktime", new File(path)).subscribe(subscriber);
                    }
                }).launch();
    }

    /**
     * The whole file becomes a request body labelled image/png whatever its real format. Title and
     * desc travel as query parameters, and the part declaration in the service supplies the
     * filename image.png.
     */
    public static Observable<PublishImageBean> uploadImage(String imageTitle, String filename, File file) {
        RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);
        return ApiRequest.observableHandle(getService().uploadImage(
                ApiUrls.getBaseUrl() + "v2/common/image/add",
                imageTitle, filename, image
        ));
    }

    /**
     * Builds one of three requests to the same "v2/medium/add" path, chosen by mood.type. The uid
     * comes from UserUtils.getUid() at call time, not from the bean.
     */
    public static Observable<Boolean> publishMood(PublishMoodBean mood) {
        Gson gson = new Gson();
        Observable<Boolean> dataObservable;
        String uid = UserUtils.getUid();
        // "text" sends only the shared fields. The constant is on the left of equals, so a null
        // type skips this branch without an exception.
        if ("text".equals(mood.type)) {
            dataObservable = ApiRequest.observableHandle(getService().publishTextMood(
                    ApiUrls.getBaseUrl() + "v2/medium/add",
                    uid, mood.type, mood.desc, mood.cateid, mood.topicId
            ));
        } else if ("images".equals(mood.type)) {
            // The image list is sent as one Gson-produced JSON string in the "images" query
            // parameter.
            String imagesStr = gson.toJson(mood.images);
            dataObservable = ApiRequest.observableHandle(getService().publishImageMood(
                    ApiUrls.getBaseUrl() + "v2/medium/add",
                    uid, mood.type, mood.desc, mood.cateid, mood.topicId, imagesStr
            ));
        } else {
            // Every type other than "text" and "images", null included, ends up here and is sent
            // as a vote post, with mood.votes serialized to JSON in the "votes" parameter.
            String votesStr = gson.toJson(mood.votes);
            dataObservable = ApiRequest.observableHandle(getService().publishVoteMood(
                    ApiUrls.getBaseUrl() + "v2/medium/add",
                    uid, mood.type, mood.desc, mood.cateid, mood.topicId, votesStr
            ));
        }
        return dataObservable;
    }

    /**
     * getReportInfo and setReport share the "v2/medium/report" path and are told apart by the
     * literal type value "get" or "set". setReport sends its message under the query name report.
     */
    public static Observable<ReportBean> getReportInfo() {
        return ApiRequest.observableHandle(
                getService().getReportInfo(
                        ApiUrls.getBaseUrl() + "v2/medium/report",
                        "get"));
    }

    public static Observable<String> setReport(String cid, String msg) {
        return ApiRequest.observableHandle(
                getService().setReport(
                        ApiUrls.getBaseUrl() + "v2/medium/report",
                        "set",
                        cid,
                        msg));
    }

    public static Observable<String> removeMedium(String uid, String cid) {
        return ApiRequest.observableHandle(
                getService().removeMedium(
                        ApiUrls.getBaseUrl() + "v2/medium/remove",
                        uid,
                        cid));
    }
    public static Observable<SearchTagBean> getHotSearchTags() {
        return ApiRequest.observableHandle(
                getService().getHotSearchTags(
                        ApiUrls.getBaseUrl() + "v2/search/hot"));
    }
    /**
     * The keyword is sent under the query name tag, as in searchAll and searchContent.
     */
    public static Observable<TopicsListBean> searchTopics(String keyword, int page) {
        return ApiRequest.observableHandle(
                getService().searchTopics(
                        ApiUrls.getBaseUrl() + "v2/topic/search",
                        keyword, page));
    }
    public static Observable<SearchOverAllBean> searchAll(String keyword, int page) {
        String uid = UserUtils.getUid();
        // TextUtils.isEmpty is true for both null and "", so either value sends the request
        // without uid. Otherwise uid is added as an extra query parameter on the same path.
        if(TextUtils.isEmpty(uid)){
            return ApiRequest.observableHandle(
                    getService().searchAll(
                            ApiUrls.getBaseUrl() + "v2/multiple/search",
                            keyword, page));
        } else {
            return ApiRequest.observableHandle(
                    getService().searchAllWithUid(
                            ApiUrls.getBaseUrl() + "v2/multiple/search",
                            uid,
                            keyword, page));
        }
    }
    public static Observable<SingleSiteContentBean> searchContent(String keyword, int page) {
        String uid = UserUtils.getUid();
        // Applies the same split on uid as searchAll, on the "v2/content/search" path.
        if(TextUtils.isEmpty(uid)){
            return ApiRequest.observableHandle(
                    getService().searchContent(
                            ApiUrls.getBaseUrl() + "v2/content/search",
                            keyword, page));
        } else {
            return ApiRequest.observableHandle(
                    getService().searchContentWithUid(
                            ApiUrls.getBaseUrl() + "v2/content/search",
                            uid,
                            keyword, page));
        }
    }

    /**
     * Returns the one shared CommunityService. The holder class is initialized on the first call,
     * and JVM class initialization makes that creation run once even with concurrent callers.
     */
    public static CommunityService getService() {
        return CommunityServiceHolder.service;
    }

    private static class CommunityServiceHolder {
        static final CommunityService service = ApiRequest.getInstance().create(CommunityService.class);
    }

    public interface CommunityService {
        @POST
        Observable<ApiResultEntity<TopicRecoListBean>> getRecommendedTopics(@Url String url, @Query("page") int page);

        @POST
        Observable<ApiResultEntity<MessageCount>> getMessageCount(@Url String url, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<SingleSiteContentBean>> getLikedContent(@Url String url, @Query("uid") String uid, @Query("page") int page);

        @POST
        Observable<ApiResultEntity<TopicsClassListBean>> getTopicClasses(@Url String url);

        @POST
        Observable<ApiResultEntity<MessageListBean>> getMessages(@Url String url, @Query("uid") String uid, @Query("page") int page);

        @POST
        Observable<ApiResultEntity<TopicsFlollowBean>> getFollowedTopics(@Url String url, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<TopicsListBean>> getTopicList(@Url String url, @Query("page") int page, @Query("cid") String cid, @Query("type") String type, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<TopicsListBean>> getSubscribedTopics(@Url String url, @Query("page") int page, @Query("uid") String uid);

        /**
         * The Java parameter w_uid is sent under the query name authorUid.
         */
        @POST
        Observable<ApiResultEntity<FansPOJO>> getFans(@Url String url, @Query("page") int page, @Query("uid") String uid, @Query("authorUid") String w_uid);

        @POST
        Observable<ApiResultEntity<TopicsListBean>> getTopicListV2(@Url String url, @Query("page") int page, @Query("type") String type, @Query("uid") String uid, @Query("special_id") String special_id);

        @POST
        Observable<ApiResultCodeEntity> likeComment(@Url String url, @Query("uid") String uid, @Query("cid") String cid,@Query("targetUid")String target, @Query("status") String status);

        @POST
        Observable<ApiResultEntity<CommentsListBean>> getComments(@Url String url, @Query("page") int page, @Query("tid") String tid, @Query("cid") String cid, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<SubCommentsListBean>> getSubComments(@Url String url, @Query("page") int page, @Query("commentId") String cid, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<String>> addComment(@Url String url, @Query("uid") String uid, @Query("img") String img, @Query("content") String content, @Query("cid") String cid,
                                       @Query("targetUid") String targetUid, @Query("targetCid") String targetCid, @Query("type") int type);

        @POST
        Observable<ApiResultEntity<List<TopicCardBean>>> syncTopics(@Url String url, @Query("tid") String tid, @Query("jpush_id") String jpush_id, @Query("uid") String uid);

        @POST
        Observable<ApiResultCodeEntity> updateUserFollow(@Url String url, @Query("uid") String uid, @Query("targetUserUid") String target_user_id);

        @POST
        Observable<ApiResultEntity<TopicsListBean>> searchTopics(@Url String url, @Query("tag") String tag, @Query("page") int page);

        @POST
        Observable<ApiResultEntity<SearchTagBean>> getHotSearchTags(@Url String url);

        @POST
        Observable<ApiResultEntity<SearchOverAllBean>> searchAllWithUid(@Url String url,@Query("uid") String uid, @Query("tag") String tag, @Query("page") int page);

        @POST
        Observable<ApiResultEntity<SearchOverAllBean>> searchAll(@Url String url, @Query("tag") String tag, @Query("page") int page);

        @POST
        Observable<ApiResultEntity<SingleSiteContentBean>> searchContentWithUid(@Url String url,@Query("uid") String uid, @Query("tag") String tag, @Query("page") int page);

        @POST
        Observable<ApiResultEntity<SingleSiteContentBean>> searchContent(@Url String url, @Query("tag") String tag, @Query("page") int page);

        @POST
        Observable<ApiResultEntity<MainListCardBean>> getMediumDetail(@Url String url, @Query("uid") String uid, @Query("cid") String cid);

        @POST
        Observable<ApiResultEntity<MainListCardBean>> getMediumDetailWithUser(@Url String url, @Query("uid") String uid, @Query("cid") String cid);

        @POST
        Observable<ApiResultCodeEntity> reportComment(@Url String url, @Query("cid") String cid);

        @POST
        Observable<ApiResultEntity<String>> addIntegralPacket(@Url String url, @Query("uid") String uid,@Query("num") int num);

        @POST
        Observable<ApiResultEntity<Integer>> getDailyShareIntegral(@Url String url, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<Integer>> getDailyReadTimeIntegral(@Url String url, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<Integer>> getDailyCommentIntegral(@Url String url, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<Integer>> getDailyReadIntegral(@Url String url, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<Integer>> getDailyUsualReadIntegral(@Url String url, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<Integer>> getWalletReadIntegral(@Url String url, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<Integer>> getWalletInfo(@Url String url, @Query("uid") String uid);

        @POST
        Observable<ApiResultEntity<String>> removeMedium(@Url String url, @Query("uid") String uid, @Query("cid") String cid);

        @POST
        Observable<ApiResultEntity<String>> voteMedium(@Url String url, @Query("uid") String uid, @Query("cid") String cid, @Query("option") int option);

        @Multipart
        @POST
        Observable<ApiResultEntity<PublishImageBean>> uploadImage(@Url String url, @Query("title") String title, @Query("desc") String desc,
                                                 @Part("file\"; filename=\"image.png") RequestBody upload_file);

        @POST
        Observable<ApiResultCodeEntity> updateMediumLike(@Url String url, @Query("uid") String uid, @Query("cid") String cid, @Query("status") String status);

        @POST
        Observable<ApiResultCodeEntity> updatePushSubscription(@Url String url, @Query("uid") String uid, @Query("tid") String tid);

        @POST
        Observable<ApiResultCodeEntity> updateTopicSubscription(@Url String url, @Query("uid") String uid, @Query("tid") String tid);

        /**
         * The three publish methods differ only in their last query parameter: none for text,
         * images for images and votes for votes. The topic id is sent under the lowercase name
         * topicid.
         */
        @POST
        Observable<ApiResultEntity<Boolean>> publishTextMood(@Url String url, @Query("uid") String uid, @Query("type") String type, @Query("desc") String desc, @Query("cateid") String cateid, @Query("topicid") String topicid);

        @POST
        Observable<ApiResultEntity<Boolean>> publishImageMood(@Url String url, @Query("uid") String uid, @Query("type") String type, @Query("desc") String desc, @Query("cateid") String cateid, @Query("topicid") String topicid, @Query("images") String images);

        @POST
        Observable<ApiResultEntity<Boolean>> publishVoteMood(@Url String url, @Query("uid") String uid, @Query("type") String type, @Query("desc") String desc, @Query("cateid") String cateid, @Query("topicid") String topicid, @Query("votes") String votes);

        @POST
        Observable<ApiResultEntity<ReportBean>> getReportInfo(@Url String url, @Query("type") String get);

        @POST
        Observable<ApiResultEntity<String>> setReport(@Url String url, @Query("type") String set, @Query("cid") String cid, @Query("report") String msg);
    }

}
