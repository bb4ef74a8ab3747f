/*
 * A short-lived Activity that is started with extras holding a "tag" string and a FileEntity under
 * "data", acts on that download event, and then closes itself. For "download_complete" it opens
 * the finished file with an ACTION_VIEW intent whose MIME type is guessed from the extension. For
 * "download_pause" and "download_fail" it marks the entity as downloading, starts DownloadService
 * with it under "itemdata", and passes it to MXDownloadClient.download when DownloadService has a
 * Callback for that id. Any exception is printed and swallowed, and the activity finishes in every
 * case; two static-style helpers report whether DownloadService is running and whether a package
 * is installed.
 */
package com.jalmelio.downloader;

import okhttp3.HttpUrl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.MimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentActivity extends Activity {

    /**
     * Static, so one DAO is shared by every instance of this activity and built on the first
     * onCreate.
     */
    private static FileEntityDao mEntityDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (mEntityDao == null) {
                mEntityDao = new FileEntityDao(IntentActivity.this);
            }

            Bundle bundle = this.getIntent().getExtras();

            // Without a non-empty tag nothing happens and the activity just finishes.
            if (bundle != null && !android.text.TextUtils.isEmpty(bundle
                    .getString("tag"))) {
                String tag = bundle.getString("tag");
                FileEntity fileEntity = bundle.getParcelable("data");
                switch (tag) {
                    case "download_complete":
                        // OTHER downloads are never opened from here.
                        if (fileEntity != null && fileEntity.downType != DownType.OTHER) {
                            LogUtils.e("跳转到下载完成后的安装界面");
                            File file = null;
                            // With no extension the name comes from the URL's last path segment,
                            // e.g. .../a/b.apk gives targetFolder/b.apk; an unparseable URL makes
                            // HttpUrl.parse return null and the exception lands in the catch
                            // below.
                            if (fileEntity.extension == null) {
                                HttpUrl httpUrl = HttpUrl.parse(fileEntity.url);
                                List<String> pathSegments = httpUrl.pathSegments();
                                file = new File(fileEntity.targetFolder,
                                        pathSegments.get((pathSegments.size() - 1)));
                            } else if (!TextUtils.isEmpty(fileEntity.name) && !TextUtils
                                    .isEmpty(fileEntity.extension)) {
                                // With an empty name or empty extension, file stays null and
                                // nothing is opened.
                                file = new File(fileEntity.targetFolder,
                                        fileEntity.name + "." + fileEntity.extension);
                            }

                            if (file != null && file.exists()) {
                                LogUtils.e("MimeUtils.guessMimeTypeFromExtension(item.extension->"
                                        + MimeUtils
                                        .guessMimeTypeFromExtension(fileEntity.extension));
                                Intent i = new Intent("android.intent.action.VIEW");
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setDataAndType(Uri.fromFile(file),
                                        MimeUtils.guessMimeTypeFromExtension(fileEntity.extension));
                                startActivity(i);
                            }
                        }
                        break;
                    // Progress events do nothing except close the activity.
                    case "download_progress":
                        break;
                    case "download_pause":
                    case "download_fail":
                        // Restarts only downloads that are neither PLUGIN nor OTHER and are
                        // unfinished: 300 of 1000 bytes restarts, 1000 of 1000 does not, and
                        // downloadSize 0 always does, including a 0/0 record.
                        if (fileEntity != null && fileEntity.downType != DownType.PLUGIN
                                && fileEntity.downType != DownType.OTHER
                                && (fileEntity.downloadSize != fileEntity.totalSize
                                || fileEntity.downloadSize == 0)) {
                            Intent intent = new Intent(IntentActivity.this, DownloadService.class);
                            Bundle data = new Bundle();
                            // Set before parcelling so the service receives the entity already
                            // marked as downloading.
                            fileEntity.fileState = FileState.STATE_DOWNLOADING;
                            data.putParcelable("itemdata", fileEntity);
                            intent.putExtras(data);
                            getApplicationContext().startService(intent);
                            MXDownloadClient client = new MXDownloadClient();
                            // Without a callback for this id only the service start happens; the
                            // client call is skipped.
                            Callback callback = DownloadService.getCallbackById(fileEntity.id);
                            if (callback != null) {
                                client.download(fileEntity, callback);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after success and after a caught exception alike, so the activity never stays
        // open.
        finish();
    }

    /**
     * Looks at no more than 30 running services from ActivityManager and compares class names;
     * false if DownloadService is not among them.
     */
    public static boolean isServiceAlive(Context context) {
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals("com.jalmelio.downloader.DownloadService")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing package throws NameNotFoundException, which is printed and turned into false.
     */
    public boolean isPkgInstalled(String pkgName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        return packageInfo != null;
    }
}
