/*
 * Drives the WeChat open SDK for login and for sharing a web page, using an IWXAPI registered with
 * Constants.WECHAT_APPID in the constructor. login builds or takes a SendAuth request and fails at
 * once through the listener when the request is null or WeChat is not installed; otherwise it
 * sends the request. share runs on a new background thread: it tries to download the preview
 * image, shrinks it with fitThumb, builds a web-page message and sends it to a chat or the
 * timeline. If the download fails, the share goes on without a thumbnail.
 */
package com.jalmelio.account.oauth.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalmelio.account.Constants;
import com.jalmelio.account.oauth.AuthListener;
import com.jalmelio.account.oauth.pojo.AuthPOJO;
import com.jalmelio.account.oauth.pojo.SharePOJO;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WechatExecutor {

    /**
     * Static, so each new WechatExecutor replaces the API object that every existing instance
     * uses.
     */
    private static IWXAPI mWxApi;

    private Activity mContext;

    private AuthListener mLoginListener;


    public WechatExecutor(Activity context) {
        this.mContext = context;
        mWxApi = WXAPIFactory.createWXAPI(mContext, Constants.WECHAT_APPID, false);
        mWxApi.registerApp(Constants.WECHAT_APPID);

    }

    public void login(AuthListener listener) {
        mLoginListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "account_wx_login";
        // The one-argument form fixes scope to snsapi_userinfo and state to account_wx_login
        // before delegating.
        login(req, listener);

    }

    public void login(SendAuth.Req req, AuthListener listener) {
        AuthPOJO pojo = new AuthPOJO("wechat");
        if (req == null) {
            pojo.isSuccess = false;
            pojo.message = " SendAuth.Req \u53c2\u6570\u4e3a\u7a7a";
            listener.onFail(pojo);
        } else {
            mLoginListener = listener;
            // A null request or a missing WeChat app fails synchronously through the listener;
            // otherwise the request is sent and nothing is returned here.
            if (!mWxApi.isWXAppInstalled()) {
                pojo.isSuccess = false;
                pojo.message = "\u60a8\u8fd8\u672a\u5b89\u88c5\u5fae\u4fe1";
                listener.onFail(pojo);
            } else {
                mWxApi.sendReq(req);
            }
        }
    }

    public void share(final boolean isCircle, final SharePOJO sharePOJO) {

        Thread thread = new Thread(new Runnable() {
            /**
             * 本地下载图字节码流
             */
            public void run() {
                URL url = null;
                InputStream bitmapUrl = null;
                HttpURLConnection conn = null;

                try {
                    try {
                        url = new URL(sharePOJO.getSharePre());
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        // Only a 10 second connect timeout (10 * 1000 ms) is set. Any failure up
                        // to getInputStream leaves bitmapUrl null, so the share continues with a
                        // null thumbnail.
                        conn.setConnectTimeout(10 * 1000);
                        conn.setRequestMethod("GET");
                        conn.connect();
                        bitmapUrl = conn.getInputStream();
                    } catch (Exception e) {
                        //图片下载失败时不带缩略图继续分享
                    }

                    Bitmap bitmap;
                    if (bitmapUrl != null) {
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = false;
                        // inSampleSize 2 decodes at half width and height, so an 800x600 image
                        // reaches fitThumb as 400x300.
                        op.inSampleSize = 2;
                        bitmap = fitThumb(BitmapFactory.decodeStream(bitmapUrl, null, op));
                    } else {
                        bitmap = null;
                    }
                    WXWebpageObject webpage = new WXWebpageObject();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.setThumbImage(bitmap);
                    msg.description = sharePOJO.getShareDes();
                    //为WXMediaMessage的title属性值赋值
                    msg.title = sharePOJO.getShareTitle();
                    //为WXWebpageObject的url属性值赋值
                    webpage.webpageUrl = sharePOJO.getShareUrl();
                    //场景决定是微信好友还是朋友圈
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    //用这个标记标识每次的请求
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    //请求的信息
                    req.message = msg;
                    if (isCircle) {
                        //分享到微信朋友圈
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {
                        //分享到微信好友
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    //调用api接口发送数据到微信
                    mWxApi.sendReq(req);

                } catch (Exception e) {

                    // Failures while building or sending are only printed; share takes no
                    // listener, so the caller is not told.
                    e.printStackTrace();
                } finally {
                    try {
                        if (bitmapUrl != null) {
                            bitmapUrl.close();
                        }
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();


    }

    /**
     * Re-encodes as JPEG at quality 100 and halves both sides until the output is at most 32 KB
     * (32768 bytes) or a side reaches 1 pixel. For example, a 400x300 image at 90 KB goes to
     * 200x150, then to 100x75 if still too big. Integer division rounds down, so a width of 3
     * becomes 1. A null bitmap, which decodeStream returns for undecodable data, comes back as
     * null.
     */
    private static Bitmap fitThumb(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        while (out.size() > 32 * 1024 && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return bitmap;
    }

}
