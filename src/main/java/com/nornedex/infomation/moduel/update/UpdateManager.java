/*
 * Checks the server for a newer app build, records the result in preferences, and then offers,
 * downloads or installs the package. The HTTP request runs on a daemon thread and reports back
 * through messageHandler, which runs on the thread that built the manager. The handler decides
 * which callback result or toast follows. paramBean is the shared state: it is filled from the
 * reply and saved, and it later drives the update dialog, the market choice and the download task.
 * checkMode 0 reports failures and optional updates, while the periodic checkUpdate path uses mode
 * 1 and stays silent.
 */
package com.nornedex.infomation.moduel.update;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.nornedex.infomation.R;
import com.nornedex.infomation.api.ApiUrls;
import com.nornedex.infomation.api.AppInfoUtils;
import com.nornedex.infomation.api.AppPreferences;
import com.nornedex.infomation.application.MyApplication;
import com.nornedex.infomation.moduel.dialog.UpdateTipDialog;
import com.nornedex.infomation.utils.Md5Util;
import com.nornedex.infomation.utils.NetworkUtils;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    private Context context;
    private UpdateApkParamBean paramBean;

    /**
     * Mode sent with the update URL. Mode 0 also acts on optional (type 1) updates and reports
     * failures; mode 1 does neither.
     */
    private int checkMode = 1;
    /**
     * At most one tip dialog is kept, and showUpdateDialog replaces any earlier one.
     */
    private UpdateTipDialog updateTipDialog;

    private UpdateCallback callback = null;
    /**
     * Written to preferences after the market-or-download choice.
     */
    private boolean resumeOnWifi = false;

    /**
     * Construct update manager with specified check mode.
     */
    public UpdateManager(Context context, int mode, boolean loadSaved) {
        this.context = context;
        checkMode = mode;
        // loadSaved picks up the bean saved by an earlier successful check, so the dialog can be
        // shown without a new request. Otherwise the bean starts empty with update type 0.
        if (loadSaved) {
            paramBean = AppPreferences.getInstance(context).getUpdateApkParam();
        } else {
            paramBean = new UpdateApkParamBean();
        }
        // Records the mode on the bean as its priority, replacing any saved value.
        paramBean.setPriority(mode);
    }

    /**
     * Register callback to fetch result of update manager.
     */
    public void setCallback(UpdateCallback cb) {
        callback = cb;
    }

    /**
     * Check update if due, keep silent if meet errors.
     */
    public static void checkUpdate(Context context, boolean removeDuePause, UpdateCallback callback) {
        try {
            // The force-dialog flags and their last-shown time are cleared before every check.
            // Only a reply of type 2 or 3 raises them again.
            AppPreferences.getInstance(context).setUpdateShowForceDialog(false);
            AppPreferences.getInstance(context).setUpdateShowForce2Dialog(false);
            AppPreferences.getInstance(context).setUpdateShowForceDialogLastTime(0l);

            // Runs only when some network is up and either the saved schedule says a check is due
            // or the caller passes removeDuePause. The check time and send count 2 are stored only
            // when the check is actually due, so a forced check leaves the schedule unchanged.
            if (NetworkUtils.getNetStatus(context.getApplicationContext()) != NetworkUtils.NetStatus.noNetStatus
                    && (AppPreferences.getInstance(context).isUpdateDue() || removeDuePause)) {
                if (AppPreferences.getInstance(context).isUpdateDue()) {
                    AppPreferences.getInstance(context).setUpdateTime(System.currentTimeMillis());
                    AppPreferences.getInstance(context).setSendCount(2);
                }

                UpdateManager updater = new UpdateManager(context, 1, false);
                updater.setCallback(callback);
                updater.checkNetworkAndUpdate(1);
            }
        } catch (Exception e) {
            // Any failure here is only logged, and the callback is not called.
            e.printStackTrace();
        }
    }

    public void checkNetworkAndUpdate(int force) {
        NetworkUtils.NetStatus status = NetworkUtils.getNetStatus(context.getApplicationContext());
        // force 0 is a user request: with no network it shows a toast, and otherwise it always
        // queries. Any other force value queries only on wifi, 3G or 2G, and does nothing for
        // other states.
        if (status == NetworkUtils.NetStatus.noNetStatus && force == 0) {
            Toast.makeText(context, context.getString(R.string.setting_update_app_nonetdip), 2000).show();
        } else if (force == 0 || status == NetworkUtils.NetStatus.wifiNetStatus
                || status == NetworkUtils.NetStatus.threeGNetStatus
                || status == NetworkUtils.NetStatus.twoGNetStatus) {
            requestUpdateInfo();
        }
    }

    public void requestUpdateInfo() {
        // The network call and parsing run on a daemon thread, so the caller is not blocked and
        // the thread does not keep the process alive. Results go through messageHandler instead of
        // touching the UI here.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    /**
                     * 联网请求最新版的apk
                     */
                    HttpResponse mHttpResponse = HttpUtils.httpGet(
                            AppInfoUtils.buildUpdateUrl(context, checkMode));
                    if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // The send count becomes 1 after HTTP 200 and 0 after any other status; a
                        // non-200 status posts no message.
                        AppPreferences.getInstance(context).setSendCount(1);
                        String data = HttpUtils.readStream(mHttpResponse.getEntity().getContent());
                        // An empty body posts no message, so the callback is not called.
                        if (data != null && !data.equals("")) {
                            JSONObject jsonObj = new JSONObject(data);
                            // The code arrives as a string. A missing or non-numeric value throws
                            // and ends in onCheckFailed.
                            int respondCode = Integer.parseInt(jsonObj.optString("code"));
                            // 304 means the installed build is current: the type becomes 0, the
                            // version is set to the installed code, and that code is stored under
                            // update_service_ver.
                            if (respondCode == HttpStatus.SC_NOT_MODIFIED) {
                                paramBean.setUpdateType(0);
                                paramBean.setVersionCode(AppInfoUtils.getVersionCode(context));
                                AppPreferences.getInstance(context).
                                        putInt("update_service_ver", AppInfoUtils.getVersionCode(context));
                            } else {
                                // A missing data object throws here and is handled as a failed
                                // check. Absent keys fall back to the opt defaults, e.g. "UNKNOWN"
                                // for the version name.
                                JSONObject jsonObject = jsonObj.optJSONObject("data");
                                paramBean.setVersionCode(jsonObject.optInt("version_code"));
                                paramBean.setVersionName(jsonObject.optString("version_name", "UNKNOWN"));
                                paramBean.setNotification(jsonObject.optString("notification"));
                                paramBean.parseUpdateType(jsonObject.optString("type"));
                                paramBean.setMd5(jsonObject.optString("md5"));
                                paramBean.setUrl(jsonObject.optString("url"));
                                paramBean.setMarkets(jsonObject.optString("markets"));
                                paramBean.setThirdParty(jsonObject.optBoolean("third"));
                                // Saved so that a manager built later with loadSaved sees the same
                                // update.
                                AppPreferences.getInstance(context).saveUpdateApkParam(paramBean);
                            }

                            if (paramBean.getUpdateType() == 3) {
                                AppPreferences.getInstance(context).setUpdateShowForce2Dialog(true);
                            } else if (paramBean.getUpdateType() == 2) {
                                AppPreferences.getInstance(context).setUpdateShowForceDialog(true);

                            }

                            // Sends message 1 for types 2 and 3 in any mode, or for type 1 in mode
                            // 0, and message 2 otherwise. For example, a 304 reply in mode 1 gives
                            // type 0 and message 2.
                            if (paramBean.getUpdateType() > 1 ||
                                    (paramBean.getUpdateType() == 1
                                            && checkMode == 0)) {
                                Message message = new Message();
                                message.what = 1;
                                messageHandler.sendMessage(message);

                            } else {
                                Message message = new Message();
                                message.what = 2;
                                messageHandler.sendMessage(message);
                            }
                        }
                    } else {
                        AppPreferences.getInstance(context).setSendCount(0);
                    }
                } catch (ClientProtocolException e) {
                    onCheckFailed();
                } catch (IOException e) {
                    onCheckFailed();
                } catch (JSONException e) {
                    onCheckFailed();
                } catch (Exception e) {
                    onCheckFailed();
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private void onCheckFailed() {
        // Failures are reported only in mode 0; in mode 1 they are dropped.
        if (checkMode == 0) {
            Message message = new Message();
            message.what = 3;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Check if downloaded apk is usable or not.
     */
    private boolean isLocalApkMatch() {
        // Hashes infomation.apk in updateDir and compares the hash with the md5 from the reply. A
        // file that cannot be read, or an empty hash, counts as no match.
        String md5Str = "";
        File apkFile = new File(ApiUrls.updateDir + "infomation.apk");

        try {
            md5Str = Md5Util.md5File(apkFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return apkFile.exists() && !md5Str.equals("") && md5Str.equals(paramBean.getMd5());
    }

    /**
     * The callback is optional. A true result is sent only from message 1, as described in
     * dispatch.
     */
    private void notifyResult(boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }

    }

    /**
     * Perform download task
     */
    private void startDownload(boolean isAutoDownload) {
        // Fills in the bean's download fields each time, then either installs a matching local
        // file or downloads the package again.
        paramBean.setSilentDownload(isAutoDownload);
        paramBean.setPackageName("infomation");
        paramBean.setTargetFolder(ApiUrls.updateDir);
        paramBean.setNotificationId(100);
        paramBean.setProgressTitle(context.getResources().
                getString(R.string.vlocker_lock_downloadapk_progress_title));
        paramBean.setNotificationTitle(context.getResources().getString(R.string.vlocker_lock_downloadapk_progress_title)
                + "" + context.getResources().
                getString(R.string.vlocker_update_downloadapk_notificationtitle)
        );
        paramBean.setIconResId(R.mipmap.ic_launcher);

        File desFile = new File(ApiUrls.updateDir + "infomation.apk");
        if (isLocalApkMatch()) {
            installApk(context, desFile);
        } else {
            // An old file that failed the check is deleted before the download starts, and
            // coverDownload is set on the task as well.
            if (desFile.exists()) {
                desFile.delete();
            }

            FileEntity downTask = new FileEntity();
            downTask.id = paramBean.getPackageName();
            downTask.packageName = paramBean.getPackageName();
            downTask.url = paramBean.getUrl();
            downTask.notification_title = paramBean.getNotificationTitle();
            downTask.name = paramBean.getPackageName();
            downTask.downType = DownType.AD;
            downTask.targetFolder = ApiUrls.updateDir;
            downTask.autoOpen = true;
            downTask.extension = "apk";
            downTask.needToast = true;
            // Notification id 100 matches the id stored on the bean.
            downTask.notification_id = 100L;
            downTask.coverDownload = true;
            downTask.notificationType = NotificationType.PROGRESS;
            try {
                // A RemoteException from the download client is only logged, with no retry or
                // toast.
                MXDownloadClient.getInstance().download(downTask, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void installApk(Context context, File targetFile) {
        // Opens the package installer on a file URI. FLAG_ACTIVITY_NEW_TASK is needed when context
        // is not an Activity.
        Uri uri = Uri.fromFile(targetFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the manager, so
     * construction must happen on a thread with a looper. The worker thread only sends messages
     * here.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dispatch(msg);
            super.handleMessage(msg);
        }

        private void dispatch(Message msg) {
            switch (msg.what) {
                // 2: there is no update to act on, so the result is false.
                case 2:
                    notifyResult(false);
                    break;
                // 1: the result is true only when the downloaded file matches the md5 and
                // isUpdateFirstOnSetting is false.
                case 1:
                    isWifiConnected();
                    // Is Match
                    if (isLocalApkMatch()) {
                        notifyResult(!AppPreferences.getInstance(context).isUpdateFirstOnSetting() ? true : false);
                    } else {
                        notifyResult(false);
                    }
                    break;
                // 3: a failed check in mode 0. The toast needs an Activity context and is shown
                // only when not on wifi. msg.what is 3 here, so the text is the no-network string.
                case 3:
                    if (context == null || !(context instanceof Activity)) {
                        return;
                    }
                    if (!isWifiConnected()) {
                        String toastString = msg.what == 3
                                ? context.getResources().getString(R.string.setting_update_app_nonetdip)
                                : context.getResources().getString(R.string.version_newest);
                        Toast.makeText(context, toastString, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    };

    private boolean isWifiConnected() {
        // True only for the wifi status from NetworkUtils.
        return NetworkUtils.getNetStatus(context.getApplicationContext()) == NetworkUtils.NetStatus.wifiNetStatus ? true : false;
    }

    /**
     * Tip user to download updated version of the current app.
     */
    public void showUpdateDialog() {
        try {
            // Closes and drops any earlier dialog, so only one is shown at a time.
            if (updateTipDialog != null) {
                if (updateTipDialog.isShowing()) {
                    updateTipDialog.dismiss();
                }
                updateTipDialog = null;
            }
            updateTipDialog = new UpdateTipDialog(context, R.style.aiVlockerFeedbackDialog);
            updateTipDialog.showDialog(R.layout.l_dialog_tip_download_update, 0, 0);
            updateTipDialog.titleView.setText(R.string.update_tips);
            // The version name and notes come from paramBean, so a check must have filled it or it
            // must have been loaded from preferences first.
            updateTipDialog.titleVersionView.setText(paramBean.getVersionName());
            updateTipDialog.contentView.setText(paramBean.getNotification());
            updateTipDialog.setCanceledOnTouchOutside(false);

            updateTipDialog.sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On 2G the package is downloaded directly. On other networks a market is
                    // tried first, with direct download as the fallback.
                    if (NetworkUtils.getNetStatus(context.
                            getApplicationContext()) == NetworkUtils.NetStatus.twoGNetStatus) {
                        startDownload(false);
                        updateTipDialog.dismiss();
                    } else {
                        openMarketOrDownload();
                        updateTipDialog.dismiss();
                    }
                }
            });

            updateTipDialog.closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTipDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (updateTipDialog != null && updateTipDialog.isShowing()) {
                updateTipDialog.dismiss();
            }
        }
    }

    /**
     * Update through an installed app market if enabled, otherwise download directly.
     */
    private void openMarketOrDownload() {
        // Markets are tried in a fixed order, flag positions 0, 1 then 2. The first one that is
        // both enabled and installed is opened; otherwise the package is downloaded directly.
        if (AppInfoUtils.isFlagEnabled(paramBean.getMarkets(), 0)
                && AppInfoUtils.isPackageInstalled(context, "com.tencent.android.qqdownloader")) {
            openMarket("com.tencent.android.qqdownloader");
        } else if (AppInfoUtils.isFlagEnabled(paramBean.getMarkets(),
                1) && AppInfoUtils.isPackageInstalled(context,
                "com.baidu.appsearch")) {
            openMarket("com.baidu.appsearch");
        } else if (AppInfoUtils.isFlagEnabled(paramBean.getMarkets(),
                2) && AppInfoUtils.isPackageInstalled(context,
                "com.wandoujia.phoenix2")) {
            openMarket("com.wandoujia.phoenix2");
        } else {
            startDownload(false);
        }
        // Stored whichever path ran above.
        AppPreferences.getInstance(context).setWifiStateAutoDownload(resumeOnWifi);
    }

    /**
     * Go market to install current app.
     */
    private void openMarket(String marketPkg) {
        // A null or empty package name falls back to direct download.
        if (marketPkg == null || marketPkg.equals("")) {
            startDownload(false);
            return;
        }

        try {
            Uri uri;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(marketPkg);
            // Opens the market detail page for id infomation, limited to the chosen market
            // package. If no activity handles it, startActivity throws and the direct download
            // runs instead.
            uri = Uri.parse("market://details?id=infomation");
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            startDownload(false);
        }
    }

    public static void cancelNotification() {
        NotificationManager manager =
                (NotificationManager) MyApplication.getInstance().
                        getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels notification id 108 through the application context, so it can be called without
        // a manager instance.
        manager.cancel(108);
    }

    /**
     * Receives the outcome of a check on the handler's thread.
     */
    public interface UpdateCallback {
        public void onResult(boolean result);
    }
}
