/*
 * Bridges page JavaScript and the app. Methods marked @JavascriptInterface are called by the page
 * to read user state, open screens or show UI. Screens launched for a result come back to the
 * hosting activity, which calls the unannotated public methods; these run named global functions
 * in the page through "javascript:" URLs. For images, the page opens the picker (code 1001); once
 * the activity has encoded the image, setUploadByteArrays stores the text and calls the page's
 * fileupload(), and the page then reads the text back through getContentfromwebview. Several
 * methods cast mContext to Activity, so the bridge must be built with one.
 */
package com.nornedex.infomation.webview.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.nornedex.infomation.account.activities.AccountBindPhoneActivity;
import com.nornedex.infomation.activity.UriRouter;
import com.nornedex.infomation.activity.views.NewsWebView;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.home.tabs.MineFragment;
import com.nornedex.infomation.infolist.activity.ShareActivity;
import com.nornedex.infomation.moduel.redpacket.RedPacketController;
import com.nornedex.infomation.user.entity.PickerPhotoPOJO;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ImageDownloader;
import com.nornedex.infomation.utils.PhotoPicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class H5Interface {
    protected Context mContext;
    protected NewsWebView mWebView;
    /**
     * The most recent Base64 image text; null until the first setUploadByteArrays and replaced on
     * each later one.
     */
    private String mPicString = null;

    public H5Interface(Context c, NewsWebView webView) {
        mContext = c;
        mWebView = webView;
    }


    /**
     * 切换指定界面
     * uri 需要跳转的页面携带的data
     */
    @JavascriptInterface
    public void navigation(String uri) {
        Log.i("xyz----","navigation-----" + uri);
        // The page's uri string goes to UriRouter unchanged.
        UriRouter.openUri(mContext,uri);
    }


    /**
     * 获取用户token; only a page of the app's own server gets it.
     */
    @JavascriptInterface
    public String getUserMxauth() {
        Log.i("xyz---","getUserMxauth uid " + UserUtils.getUid());
        Log.i("xyz---","getUserMxauth token requested");
        // The token goes back to the script only if ApiUrls.isAppPage accepts the current page
        // URL; otherwise the script receives null.
        if (!ApiUrls.isAppPage(mWebView.getPageUrl())) {
            return null;
        }
        return UserUtils.getToken();
    }

    /**
     * 登录
     */
    @JavascriptInterface
    public void login(String key) {
        Log.i("xyz---","login--- " + key);
        // When the user is already logged in nothing happens, so the page gets no loginSuccess
        // callback; key is passed through to the login screen.
        if (!UserUtils.isLogin()) {
            UserUtils.openLogin((Activity)mContext,key);
        }
    }

    @JavascriptInterface
    public void accountBind(String key) {
        ((Activity) mContext).startActivityForResult(new Intent(mContext, AccountBindPhoneActivity.class), 1009);
    }

    /**
     * 做过绑定手机，则返回ture，未做返回false
     */
    @JavascriptInterface
    public boolean accountHasPhone(){
        // A logged-out user always reports false, whatever phone state UserUtils holds.
        if (UserUtils.isLogin()) {
            return UserUtils.hasPhone();
        } else
            return false;
    }

    @JavascriptInterface
    public void share(String info) {
        Log.i("xyz---","share--- " + info);
        Intent intent = new Intent(mContext, ShareActivity.class);
        try {
            // All six keys are required: getString throws for any missing one, the exception is
            // caught and logged, and no share screen opens.
            JSONObject obj = new JSONObject(info);
            if (obj != null) {
                intent.putExtra("url", obj.getString("url"));
                intent.putExtra("title", obj.getString("title"));
                intent.putExtra("content", obj.getString("desc"));
                intent.putExtra("bmp", obj.getString("pic"));
                intent.putExtra("id", obj.getString("id"));
                intent.putExtra("shareTo", obj.getString("shareTo"));
                intent.putExtra("from","h5");
                ((Activity)mContext).startActivityForResult(intent,1010);
            }

        } catch (Exception e) {
            Log.e("xyz----", "Exception " + e.toString());
        }
    }

    /**
     * 领取红包。
     */
    @JavascriptInterface
    public void showRedPacketDialog(String source){

        // The listener is attached after show, and both of its callbacks are empty, so claiming a
        // packet sends nothing back to the page.
        RedPacketController c = new RedPacketController();
        c.setSource(source);
        c.show((Activity) mContext);
        c.setListener(new RedPacketController.RedPacketListener() {
            @Override
            public void onRedPacketClaimed() {

            }

            @Override
            public void onRedPacketMore(String url) {

            }
        });
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Log.i("xyz----","showToast-- " + toast);
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(toast))
            Toast.makeText(mContext,toast,Toast.LENGTH_SHORT).show();
    }

    /**
     * 打开图册
     */
    @JavascriptInterface
    public void startPhotoAlbumActivity() {
        Log.i("xyz---","startPhotoAlbumActivity ===");
        // The no-argument form asks for a square 1:1 crop.
        startPhotoAlbumActivity(1, 1);
    }

    @JavascriptInterface
    public void startPhotoAlbumActivity(int aspectX, int aspectY) {
        Log.i("xyz---","startPhotoAlbumActivity --- " + aspectX + " ; " + aspectY);
        PickerPhotoPOJO pojo = new PickerPhotoPOJO();
        pojo.enableCrop = true; // 是否裁剪
        pojo.enablePreview = true; // 是否进入预览模式
        pojo.isMultiMode = false;
        // The album picker offers a camera entry; the camera variant below sets this false and
        // otherwise uses the same options.
        pojo.isShowCamera = true;
        pojo.compressRatio = 100;
        pojo.aspectX = aspectX;
        pojo.aspectY = aspectY;
        // Request code 1001 goes to the picker; the hosting activity acts when the picker returns
        // result code 1001 with an "outputList" extra.
        pojo.requestCode = 1001;
        PhotoPicker.launch((Activity) mContext, pojo);
    }

    /**
     * 打开相机
     */
    @JavascriptInterface
    public void startCameraActivity() {
        Log.i("xyz---","startCameraActivity ==== ");
        startCameraActivity(1,1);
    }

    @JavascriptInterface
    public void startCameraActivity(int aspectX, int aspectY) {
        Log.i("xyz---","startCameraActivity --- " + aspectX + " ; " + aspectY);
        PickerPhotoPOJO pojo = new PickerPhotoPOJO();
        pojo.enableCrop = true; // 是否裁剪
        pojo.enablePreview = true; // 是否进入预览模式
        pojo.isMultiMode = false;
        pojo.isShowCamera = false;
        pojo.compressRatio = 100;
        pojo.aspectX = aspectX;
        pojo.aspectY = aspectY;
        pojo.requestCode = 1001;
        PhotoPicker.launch((Activity) mContext, pojo);
    }



    /**
     * 获取用户上传图片 获取图片
     */
    @JavascriptInterface
    public String getContentfromwebview() {
        Log.i("xyz---","getContentfromwebview --- ");
        String result = null;
        try {
            // Returns null until an image has been stored.
            result = mPicString;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    @JavascriptInterface
    public void downloadImage(String imgUrl) {
        Log.i("xyz---","downloadImage url " + imgUrl);
        // Passes a null eid to the two-argument form.
        downloadImage(imgUrl, null);
    }

    @JavascriptInterface
    public void downloadImage(String imgUrl, String eid) {
        Log.i("xyz---","downloadImage --- url " + imgUrl + ";type "  + eid);
        ImageDownloader.downloadImage(imgUrl, eid);
    }

    @JavascriptInterface
    public void refreshCoin(){
        Log.i("xyz---","refreshCoin --- ");
        // Only sets a static flag on MineFragment; nothing is refreshed here.
        MineFragment.needsRefresh = true;
    }


    public void loginSuccess() {
        Log.i("xyz----","loginSuccess----------");
        // The page must define a global loginSuccess function; the same applies to the callbacks
        // below.
        mWebView.loadUrl("javascript:loginSuccess()");
    }

    public void bindPhoneSuccess() {
        Log.i("xyz----","bindPhoneSuccess----------");
        mWebView.loadUrl("javascript:bindPhoneSuccess()");
    }

    public void shareSuccess() {
        Log.i("xyz----","shareSuccess----------");
        mWebView.loadUrl("javascript:shareSuccess()");
    }

    public void getImageSuccess() {
        Log.i("xyz----","getImageSuccess----------");
        mWebView.loadUrl("javascript:fileupload()");
    }

    public void getImageFail() {
        Log.i("xyz----","getImageFail----------");
        // The argument 0 is how the page is told that getting the image failed.
        mWebView.loadUrl("javascript:filecheck(0)");
    }

    public void setUploadByteArrays(String uploadBase64) {
        // Stored before fileupload() runs, so the page's handler can fetch the text at once
        // through getContentfromwebview.
        mPicString = uploadBase64;
        getImageSuccess();
    }


    /**
     * Decodes Base64 into a bitmap and writes it as JPEG at quality 100 to the fixed path
     * h5/image.jpg under ApiUrls.saveDir, first deleting any earlier file there. It returns that
     * path even when writing failed.
     */
    private String getBitmapPathByBase64(String btiStr) {
        String fileName = ApiUrls.saveDir + "h5/image.jpg";
        byte[] btiMapArray = Base64.decode(btiStr, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(btiMapArray, 0,
                btiMapArray.length);
        try {
            FileOutputStream out = null;
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;
    }
}
