/*
 * Shows a bottom share sheet that sends the item described by the launching Intent to QQ, QZone,
 * WeChat chat, WeChat Moments or Weibo, or saves its image to the device; for user-page and
 * own-post sources it also offers report or delete. onCreate reads the extras, builds the views,
 * sets up the SDK clients and, depending on the source, either starts a background thumbnail fetch
 * or starts the image download at once. A platform tap either sends a link share built from title,
 * content, url and thumbData, or, when canShareDirectly is set, downloads the image on a worker
 * thread and shares the saved file once the handler gets the result. Success from the QQ listener,
 * the Weibo callback or ShareReceiver requests a share reward and closes the sheet; cancel and
 * failure just close it.
 */
package com.nornedex.infomation.infolist.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.activity.PushCommentActivity;
import com.nornedex.infomation.activity.views.GoldPopWindow;
import com.nornedex.infomation.activity.views.dialog.ReportDialog;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.infolist.adapter.ShareAdapter;
import com.nornedex.infomation.infolist.bean.ReportBean;
import com.nornedex.infomation.infolist.bean.ShareEntity;
import com.nornedex.infomation.infolist.view.ShareCardView;
import com.nornedex.infomation.user.gold.ReadCallback;
import com.nornedex.infomation.user.gold.ReadRecordManager;
import com.nornedex.infomation.user.service.CommunityApi;
import com.nornedex.infomation.user.service.UserUtils;
import com.nornedex.infomation.utils.ClickThrottle;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.b.j;
import com.sina.weibo.sdk.share.a_2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.c_2;
import com.tencent.tauth.d_2;

import rx.Subscriber;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Most string fields are written once from the Intent, but shareTo is overwritten on every tap and
 * is later read by the worker thread in downloadImage and by the handler, so those see the target
 * chosen at tap time.
 */
public class ShareActivity extends Activity implements View.OnClickListener, ShareAdapter.ItemClickListener,a_2 {
    /**
     * imageType, when set, becomes the extension of the downloaded file; from picks the sheet
     * layout, the second-row action and the statistics type; shareTo may arrive preset in the
     * Intent for the h5 case.
     */
    private String title, content, url, imageUrl, imageType, from, shareTo, newsId;

    public static final String SHARE_FROM_NEWS = "share_from_news";

    public static final String SHARE_FROM_THEME = "share_from_theme";
    /**
     * 分享的图像
     */
    public static final String SHARE_FROM_IMAGE = "share_from_image";
    /**
     * 分享的用户主页
     */
    public static final String SHARE_FROM_USER = "share_from_user";
    /**
     * 个人中心分享
     */
    public static final String SHARE_FROM_MINE = "share_from_mine";


    /**
     * These target keys are stored in shareTo and also sent as the ShareTo statistics value.
     */
    public static final String SHARE_TO_WECHAT = "wechat";

    public static final String SHARE_TO_QQ = "QQ";

    public static final String SHARE_TO_QZONE = "Q-zone";

    public static final String SHARE_TO_FRIEND_CIR = "FriendCircle";

    public static final String SHARE_TO_LOCAL = "local";

    public static final String SHARE_TO_WEIBO = "weibo";

    //分享缓存图片
    public static final String SHARE_IMG_LOCAL_PATH = ApiUrls.saveDir + "share.jpg";

    //最大32k
    public static final int IMAGE_SIZE = 32 * 1024;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ShareAdapter shareAdapter;

    private GoldPopWindow goldPopWindow;
    /**
     * When true, a platform tap downloads imageUrl first and shares the saved file as an image
     * instead of sending a link; it is set only in initShareSdks and is never reset to false.
     */
    private boolean canShareDirectly;
    /**
     * Filled by the loadThumbnail worker thread; a link share sent before that thread ends finds
     * it null, so WeChat gets no thumbnail and Weibo gets a null thumbData.
     */
    private byte[] thumbData;

    private IWXAPI wxApi;
    private com.sina.weibo.sdk.share.b_2 weiboShare;
    private c_2 tencent;
    private com.tencent.connect.c.a_2 qqShare;
    private LinearLayout contentLayout;
    private ShareCardView shareCardView;
    private ShareReceiver shareReceiver;

    private ReportDialog reportDialog;
    private List<ReportBean.Report> reports = new ArrayList<>();
    /**
     * Set by downloadImage before its network request, so it names a file even when the download
     * fails; the image share methods decode from this path.
     */
    private String localImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Extras must be read first because initViews and initShareSdks both branch on from, and
        // initShareSdks uses contentLayout, which initViews assigns, so this order is required.
        readIntentExtras();
        initViews();
        initShareSdks();

        // Only the WeChat success action is registered; the receiver is unregistered in onDestroy.
        shareReceiver = new ShareReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_wechat_share_success");
        registerReceiver(shareReceiver, filter);
    }

    private void readIntentExtras() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        content = getIntent().getStringExtra("content");
        imageUrl = getIntent().getStringExtra("bmp");
        imageType = getIntent().getStringExtra("bmpType");
        newsId = getIntent().getStringExtra("id");
        from = getIntent().getStringExtra("from");
        shareTo = getIntent().getStringExtra("shareTo");
    }


    /**
     * Creates the QQ, WeChat and Weibo clients, decides canShareDirectly, and starts the
     * background work the later share calls depend on.
     */
    private void initShareSdks() {

        tencent = c_2.a( "YOUR_QQ_APP_ID", this);
        qqShare = new com.tencent.connect.c.a_2(this, tencent.b());

        //微信实例化
        wxApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        //微博分享实例化
        weiboShare = new com.sina.weibo.sdk.share.b_2(this);
        weiboShare.a();
        //如果图片url存在的话，直接用
        if ((!TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(url)) || SHARE_FROM_IMAGE.equals(from)) {
            canShareDirectly = true;
        }
        Log.i("lmy---", "mFrom= " + from);
        Log.i("lmy---", "mShareTo= " + shareTo);

        //如果该分享出自HTML5并且是在图片中则直接分享图片
        if ("h5".equals(from) && !TextUtils.isEmpty(shareTo)) {
            canShareDirectly = true;
            contentLayout.setVisibility(View.GONE);
            getWindow().setDimAmount(0);
            downloadImageAsync();

        } else {
            //下载分享预缩略图
            loadThumbnail();
            //保存默认缩略图
            if (TextUtils.isEmpty(imageUrl))
                saveMainIconToFile();
        }
    }

    /**
     * Stretches the window to the full screen width, then wires the horizontal target list and the
     * second-row card, which reads report for SHARE_FROM_USER, delete for SHARE_FROM_MINE and is
     * hidden otherwise, matching the branches in onClick.
     */
    private void initViews() {
        DisplayMetrics dm = new DisplayMetrics();
        Window window = getWindow();
        window.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        android.view.WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = dm.widthPixels;
        getWindow().setAttributes(attributes);

        goldPopWindow = (GoldPopWindow) findViewById(R.id.mGoldPopWindow);
        recyclerView = (RecyclerView) findViewById(R.id.icon_grid);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        shareCardView = (ShareCardView) findViewById(R.id.second_line_icon);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (SHARE_FROM_IMAGE.equals(from)) {
            shareAdapter = new ShareAdapter(this, 1);
        } else
            shareAdapter = new ShareAdapter(this, 2);

        if (SHARE_FROM_USER.equals(from)) {
            shareCardView.setVisibility(View.VISIBLE);
            shareCardView.setData(new ShareEntity(6, "举报", R.drawable.icon_share_report));
        } else if (SHARE_FROM_MINE.equals(from)) {
            shareCardView.setVisibility(View.VISIBLE);
            shareCardView.setData(new ShareEntity(7, "删除", R.drawable.icon_share_delete));
        } else {
            shareCardView.setVisibility(View.GONE);
        }

        recyclerView.setAdapter(shareAdapter);
        recyclerView.setLayoutManager(layoutManager);
        shareAdapter.setClickListener(this);

        shareCardView.setOnClickListener(this);
        findViewById(R.id.empty_view).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_view:
            case R.id.iv_close:
                closeActivity();
                break;
            case R.id.second_line_icon:
                if (SHARE_FROM_USER.equals(from)) {
                    showReportDialog();
                } else if (SHARE_FROM_MINE.equals(from)) {
                    deleteMoment();
                }
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            closeActivity();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(int pos) {
        if (ClickThrottle.isClickAllowed()) {
            switch (pos) {
                case 0:
                    shareTo = SHARE_TO_LOCAL;
                    // A local save always downloads, whatever canShareDirectly is; the handler
                    // then shows the toast, reports the statistic and closes.
                    downloadImageAsync();
                    break;
                case 1:
                    shareTo = SHARE_TO_QQ;
                    if (canShareDirectly)
                        downloadImageAsync();
                    else
                        shareToQQ(0);
                    // Only the sheet body slides away; the activity stays open so it can receive
                    // the platform result.
                    hideWithAnimation();
                    break;
                case 2:
                    shareTo = SHARE_TO_WECHAT;
                    if (canShareDirectly)
                        downloadImageAsync();
                    else
                        shareToWechat(0);
                    hideWithAnimation();
                    break;
                case 3:
                    shareTo = SHARE_TO_WEIBO;
                    if (canShareDirectly)
                        downloadImageAsync();
                    else
                        shareToWeibo();
                    hideWithAnimation();
                    break;
                case 4:
                    shareTo = SHARE_TO_QZONE;
                    if (canShareDirectly)
                        downloadImageAsync();
                    else
                        shareToQQ(1);
                    hideWithAnimation();
                    break;
                case 5:
                    shareTo = SHARE_TO_FRIEND_CIR;
                    if (canShareDirectly)
                        downloadImageAsync();
                    else
                        shareToWechat(1);
                    hideWithAnimation();
                    break;
            }
            // Platform taps report the statistic right away, before the share outcome is known;
            // position 0 is reported by the handler, and only after a successful save.
            if (pos != 0)
                reportShareStat();
        }
    }

    /**
     * The body is set INVISIBLE at animation end, so it keeps its place in the layout but is no
     * longer drawn after the slide.
     */
    private void hideWithAnimation() {
        Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.comment_bottom_exit_anim);
        contentLayout.startAnimation(exitAnimation);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentLayout.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 保存一张默认缩略图
     */
    private void saveMainIconToFile() {
        // On a worker thread, deletes the files in shareDir, which also removes earlier share
        // downloads, then writes the launcher icon as a quality 100 PNG named main_icon.png, the
        // file shareToQQ uses when there is no imageUrl.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File shareDirFile = new File(ApiUrls.shareDir);
                if (!shareDirFile.exists())
                    shareDirFile.mkdirs();

                // listFiles returns null when the directory cannot be listed, for example if
                // mkdirs failed, hence the null check.
                File[] files = shareDirFile.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++)
                        files[i].delete();
                }

                File curFilePath = new File(ApiUrls.shareDir + "main_icon.png");
                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(curFilePath));
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher).compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bos != null)
                            bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();

    }

    /**
     * 下载分享的图片，结果通过handler通知
     */
    private void downloadImageAsync() {
        // Posts what 1 to the handler on success and 2 on failure; an empty imageUrl counts as
        // failure without any request. Errors are caught here so the worker thread does not crash.
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean downloadSuccess = false;
                    if (!TextUtils.isEmpty(imageUrl))
                        downloadSuccess = downloadImage(imageUrl);
                    handler.sendEmptyMessage(downloadSuccess ? 1 : 2);
                } catch (OutOfMemoryError | Exception e) {
                }
            }
        }.start();
    }

    /**
     * Constructed with the activity on the main thread, so messages posted by the download worker
     * are handled there and can safely show toasts and touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // From onItemClick only a local save reaches the else branch, since platform
                    // taps download only when canShareDirectly is already true.
                    if (canShareDirectly&&!shareTo.equals(SHARE_TO_LOCAL)) {
                        shareDirectly();
                    } else {
                        Toast.makeText(ShareActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        reportShareStat();
                        closeActivity();
                    }
                    break;
                case 2:
                    Toast.makeText(ShareActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    closeActivity();
                    break;
            }
        }
    };

    /**
     * 下载图片到本地，成功后发送媒体扫描广播
     */
    private boolean downloadImage(String url) {
        String saveDir = ApiUrls.saveDir;
        boolean downloadSuccess = false;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        try {
            if (!shareTo.equals(SHARE_TO_LOCAL))
                saveDir = ApiUrls.shareDir;
            String saveFilePath = saveDir + UUID.randomUUID().toString() + "." + (!TextUtils.isEmpty(imageType) ? imageType : "jpg");

            localImagePath = saveFilePath;
            File file = new File(saveFilePath);
            // The parent folders and an empty file are created before the request, so a failed
            // download leaves that empty file behind.
            if (!file.exists()) {
                file.getParentFile().mkdirs(); // 文件夹有可能不存在。
                file.createNewFile();
            }
            URL imageurl = new URL(url);
            conn = (HttpURLConnection) imageurl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(6000);
            int code = conn.getResponseCode();
            // Only HTTP 200 counts as success; any other response code leaves the file empty and
            // the method returns false.
            if (code == 200) {
                InputStream inputStream = conn.getInputStream();
                // getByte buffers the whole body in memory and closes the stream; if it returns
                // null, fos.write throws and the catch below turns that into a failure.
                byte[] data = getByte(inputStream);
                fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
                Uri uri = Uri.fromFile(file);
                // Asks the media scanner to index the new file, which is done for share downloads
                // as well as local saves.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                downloadSuccess = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null)
                conn.disconnect();
        }
        return downloadSuccess;
    }

    /**
     * 下载并压缩分享缩略图
     */
    private void loadThumbnail() {
        // With no imageUrl the launcher icon is compressed as PNG, otherwise the fetched remote
        // image as JPEG; a failed fetch leaves thumbData null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (TextUtils.isEmpty(imageUrl))
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                else
                    bitmap = fetchBitmap(imageUrl);
                if (bitmap != null)
                    thumbData = compressThumbnail(bitmap, TextUtils.isEmpty(imageUrl) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
            }
        }).start();

    }

    /**
     * 从网络加载图片,完全堵塞的状态
     */
    private Bitmap fetchBitmap(String urlStr) {
        // Returns null on any exception or out-of-memory error, or when decodeStream cannot decode
        // the body; the stream and connection are closed in either case.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            URL imageurl = new URL(urlStr);
            conn = (HttpURLConnection) imageurl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (conn != null)
                    conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and closes inStream itself; returns null if
     * reading or allocating fails, so callers must handle a null result.
     */
    public static byte[] getByte(InputStream inStream) {
        byte[] data = null;
        try {
            byte[] buffer = new byte[1024];
            int len;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = inStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.close();
            inStream.close();
            data = bos.toByteArray();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * 逐步降低质量，将图片压缩至32k以内
     */
    private byte[] compressThumbnail(Bitmap bitmap, Bitmap.CompressFormat format) {
        // The first pass is JPEG at 100; while the output exceeds IMAGE_SIZE, each step resets the
        // buffer and recompresses in format at the current quality, stopping once quality reaches
        // 10. Example: a 120 KB first pass is retried at 100, 90 and so on down to 20, so 20 is
        // the last try and the result can still exceed 32 KB. For PNG the quality value has no
        // effect.
        byte[] data = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            for (int quality = 100; out.toByteArray().length > IMAGE_SIZE && quality != 10; quality -= 10) {
                out.reset();
                bitmap.compress(format, quality, out);
            }
            // The bitmap is recycled here, so callers must not use it after this call.
            bitmap.recycle();
            data = out.toByteArray();
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

//============================
//          QQ精品区
//============================

    /**
     * 分享链接到qq
     */
    private void shareToQQ(int location) {
        // The title falls back to a fixed string when empty; summary and targetUrl are added only
        // when present, and the image is imageUrl or else the main_icon.png written by
        // saveMainIconToFile. Any location other than 1 leaves cflag out.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if (!TextUtils.isEmpty(title))
            params.putString("title", title);
        else
            params.putString("title", "刻间");
        if (!TextUtils.isEmpty(content))
            params.putString("summary", content);
        if (!TextUtils.isEmpty(url))
            params.putString("targetUrl", url);

        if (!TextUtils.isEmpty(imageUrl))
            params.putString("imageUrl", imageUrl);
        else
            params.putString("imageLocalUrl", ApiUrls.shareDir + "main_icon.png");

        if (location == 1) {
            params.putInt("cflag", 1);//0：分享到qq，1：分享到qq空间。
        }
        qqShare.a(this, params, qqListener);
    }
    /**
     * 分享图片到qq
     */
    private void shareImageToQQ(int location) {
        // Shares the downloaded file at localImagePath as an image, then calls updateGold(false)
        // right away, before the QQ result, so the reward is requested without updating the pop
        // window.
        Log.i("lmy---","shareImgToQQ---");
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", localImagePath);
        if (location == 1) {
            params.putInt("cflag", 1);//0：分享到qq，1：分享到qq空间。
        }
        qqShare.a(this, params, qqListener);
        updateGold(false);
    }

    /**
     * Receives QQ results both from the share call and via onActivityResult; completion counts as
     * success, while error and cancel both just close the sheet.
     */
    private com.tencent.tauth.b_2 qqListener = new com.tencent.tauth.b_2() {
        @Override
        public void onComplete(Object o) {
            Log.e("lmy----", "qq分享成功");
            onShareSucceeded();
        }

        @Override
        public void onError(d_2 uiError) {
            closeOnFailure();
            Log.e("lmy---", "qq分享失败 " + uiError.a);
        }

        @Override
        public void onCancel() {
            closeOnFailure();
            Log.e("lmy----", "qq分享cancel");
        }
    };

    /**
     * 分享链接到微信
     */
    private void shareToWechat(int shareType) {
        // An empty url leaves webpageUrl unset. shareType 1 targets WXSceneTimeline (Moments) and
        // any other value a chat session; a WeChat result is handled in this class only through
        // ShareReceiver.
        WXWebpageObject webPage = new WXWebpageObject();
        if (!TextUtils.isEmpty(url))
            webPage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webPage);

        if (!TextUtils.isEmpty(title))
            msg.title = title;
        if (!TextUtils.isEmpty(content))
            msg.description = content;

        if (thumbData != null) {
            msg.thumbData = thumbData;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds as a string.
        req.transaction = "" + System.currentTimeMillis();
        req.message = msg;
        req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * 分享图片到微信
     */
    private void shareImageToWechat(int shareType) {
        // Decodes the whole downloaded file into a bitmap and sends it as an image message without
        // title or thumbnail; the scene rule matches shareToWechat.
        Bitmap bmp = BitmapFactory.decodeFile(localImagePath);
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "" + System.currentTimeMillis();
        req.message = msg;
        req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * 分享到新浪微博
     */
    private void shareToWeibo() {
        // Link share: the text is content, and the web page object carries title, description, url
        // and thumbData.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = createTextObject();
        weiboMessage.mediaObject = createWebpageObject();
        weiboShare.a(weiboMessage, false);
    }

    /**
     * 分享图片到新浪微博
     */
    private void shareImageToWeibo() {
        // Image share: the same text as the link share, plus the downloaded file decoded from
        // localImagePath.
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.textObject = createTextObject();
        weiboMultiMessage.imageObject = createImageObject();
        weiboShare.a(weiboMultiMessage, false);
    }

    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        textObject.text = content;
        return textObject;
    }

    private WebpageObject createWebpageObject() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = j.a();
        mediaObject.title = title;
        mediaObject.description = content;
        mediaObject.actionUrl = url;
        mediaObject.thumbData = thumbData;
        return mediaObject;
    }

    private ImageObject createImageObject() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(BitmapFactory.decodeFile(localImagePath));
        return imageObject;

    }

    /**
     * 下载下来图片分享
     */
    private void shareDirectly() {
        // Called by the handler after a successful download. Dispatches on shareTo to the image
        // variants: WeChat chat 0, Moments 1, QQ 0, QZone 1; a shareTo that matches none sends
        // nothing.
        Log.i("lmy---", "shareDirectly " + canShareDirectly);
        if (canShareDirectly) {
            if (SHARE_TO_WECHAT.equals(shareTo))
                shareImageToWechat(0);
            else if (SHARE_TO_FRIEND_CIR.equals(shareTo))
                shareImageToWechat(1);
            else if (SHARE_TO_WEIBO.equals(shareTo))
                shareImageToWeibo();
            else if (SHARE_TO_QQ.equals(shareTo))
                shareImageToQQ(0);
            else if (SHARE_TO_QZONE.equals(shareTo))
                shareImageToQQ(1);

        }
        //没有图片的话，用url代替loadImage出来的图片
        else {
            if (SHARE_TO_WECHAT.equals(shareTo))
                shareToWechat(SendMessageToWX.Req.WXSceneTimeline);
            else if (SHARE_TO_FRIEND_CIR.equals(shareTo))
                shareToWechat(SendMessageToWX.Req.WXSceneTimeline);
            else if (SHARE_TO_WEIBO.equals(shareTo))
                shareToWeibo();
            else if (SHARE_TO_QQ.equals(shareTo))
                shareToQQ(0);
        }

    }

    /**
     * Sends one statistics event with newsid and ShareTo, plus type news for news or image sources
     * and type theme for theme sources; other sources omit type. LinkedHashMap keeps keys in
     * insertion order.
     */
    private void reportShareStat() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("newsid", newsId);
        map.put("ShareTo", shareTo);
        if (SHARE_FROM_NEWS.equals(from) || SHARE_FROM_IMAGE.equals(from))
            map.put("type", "news");
        else if (SHARE_FROM_THEME.equals(from)) {
            map.put("type", "theme");
        }
        MxStatisticsAgent.onEvent("Share_Click_PPC_YZY", map);
    }

    /**
     * Fetches the report reasons once and caches them in reports, so later calls reuse the cache;
     * an empty or null list shows nothing and leaves the sheet open, and an error only shows its
     * message.
     */
    private void showReportDialog() {
        if (reportDialog == null)
            reportDialog = new ReportDialog(this);
        if (reports.size() > 0)
            showReportList();
        else {
            CommunityApi.getReportInfo().subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(ShareActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(Object reportBean) {
                    handleReport((ReportBean) reportBean);
                }

                public void handleReport(ReportBean reportBean) {
                    if (reportBean != null && reportBean.list != null && reportBean.list.size() > 0) {
                        reports = reportBean.list;
                        showReportList();
                    }
                }
            });
        }
    }

    /**
     * Hides the sheet body behind the dialog; picking a reason submits it, and cancelling the
     * dialog closes the activity.
     */
    private void showReportList() {
        contentLayout.setVisibility(View.INVISIBLE);
        if (reportDialog == null)
            reportDialog = new ReportDialog(this);
        reportDialog.show();
        reportDialog.setReports(reports);
        reportDialog.setListener(new ReportDialog.ReportListener() {
            @Override
            public void onReportSelected(ReportBean.Report report) {
                submitReport(report);
            }

            @Override
            public void onCancel() {
                closeActivity();
            }
        });
    }

    /**
     * 提交举报
     */
    private void submitReport(ReportBean.Report report) {
        // Reports newsId with the chosen reason key; on a result it shows the returned message,
        // dismisses the dialog and closes, while an error only shows a toast and leaves the dialog
        // open.
        CommunityApi.setReport(newsId, report.key).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ShareActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object obj) {
                showResult((String) obj);
            }

            public void showResult(String msg) {
                Toast.makeText(ShareActivity.this, msg, Toast.LENGTH_SHORT).show();
                reportDialog.dismiss();
                closeActivity();
            }
        });
    }

    /**
     * 删除分享
     */
    private void deleteMoment() {
        // Removes the item for the current user id. On success the returned message is ignored in
        // favour of a fixed toast, the static isDelete and isRefresh flags are set, and finish
        // runs without the slide-out transition used by closeActivity.
        CommunityApi.removeMedium(UserUtils.getUid(), newsId).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ShareActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object obj) {
                onDeleted((String) obj);
            }

            public void onDeleted(String msg) {
                Toast.makeText(ShareActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
                PushCommentActivity.isDelete = true;
                InteractiveTopicActivity.isRefresh = true;
                finish();
            }
        });
    }

//============================
//          微博精品区
//============================
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboShare.a(intent,this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the two QQ request codes is passed on together with qqListener; any
        // other result is ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        // 10103: 分享到qq, 10104: 分享到qq空间
        if (requestCode == 10103 || requestCode == 10104) {
            if (resultCode == RESULT_OK)
                c_2.a(data, qqListener);
        }

    }

    @Override
    public void onWbShareSuccess() {
        //微博分享成功的回调
        onShareSucceeded();
    }

    @Override
    public void onWbShareCancel() {
        closeOnFailure();
    }

    @Override
    public void onWbShareFail() {
        closeOnFailure();
    }

    //============================
//          成败回调区
//============================
    private void closeActivity() {
        // The enter animation is 0, so the screen beneath appears without one while this sheet
        // slides out.
        finish();
        overridePendingTransition(0, R.anim.comment_bottom_exit_anim);
    }

    /**
     * Failure and cancel paths all end here, showing no message.
     */
    private void closeOnFailure() {
        closeActivity();
    }

    /**
     * 分享成功回调
     */
    private void onShareSucceeded() {
        // Reached from qqListener, onWbShareSuccess and ShareReceiver; the reward request starts
        // first, then the activity closes.
        Log.e("lmy---", "shareSuccess----");
        //更新金币
        updateGold(true);
        //关闭页面
        closeActivity();
    }

    /**
     * On success with updateUI true, shows goldDay in the pop window and sets result code 1010 for
     * the caller; with updateUI false, or on failure, nothing in this activity changes.
     */
    private void updateGold(final boolean updateUI) {
        ReadRecordManager.fetchShareReward(this, new ReadCallback() {
            @Override
            public void onSuccess(boolean hasGold, int goldDay) {
                if (updateUI && goldPopWindow != null) {
                    goldPopWindow.setGoldText("" + goldDay);
                    setResult(1010);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Exceptions during teardown are swallowed, so an unregister error skips the dialog
        // dismissal but does not crash destruction.
        super.onDestroy();
        try {
            if (shareReceiver != null)
                unregisterReceiver(shareReceiver);
            if (reportDialog != null && reportDialog.isShowing())
                reportDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Non-static inner class so it can call onShareSucceeded on this activity; it handles only the
     * WeChat success action, the only one registered in onCreate.
     */
    public class ShareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action_wechat_share_success":
                    onShareSucceeded();
                    break;
            }
        }
    }
}
