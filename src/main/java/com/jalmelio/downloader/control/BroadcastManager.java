package com.jalmelio.downloader.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.jalmelio.downloader.DownloadService;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.FileUtils;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.NetUtils;
import com.jalmelio.downloader.util.OkhttpUtils;

import java.io.File;

/**
 * The receiver DownloadService registers for package and connectivity broadcasts.
 *
 * A package that was installed or replaced and that a download record names (by packageName) gets
 * its install tracking reported; its downloaded file and its record are then removed.
 *
 * When the network comes back after it was lost, the downloads that stopped because of the loss
 * are resumed. FileDownloader marks such a task STATE_PAUSE but leaves it in the downloading list;
 * it is moved to the paused list and resumed through the client, so the bytes already written are
 * kept (the downloader asks for the rest with a Range header).
 */
public class BroadcastManager extends BroadcastReceiver {

    private boolean mNetworkLost = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        LogUtils.e("BroadcastManager:" + action);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                onPackageInstalled(context, data.getSchemeSpecificPart());
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (!NetUtils.isConnected(context)) {
                mNetworkLost = true;
            } else if (mNetworkLost) {
                mNetworkLost = false;
                resumeNetworkPausedTasks();
            }
        }
    }

    private void onPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        FileEntityDao dao = new FileEntityDao(context);
        FileEntity entity = dao.queryByPkgName(packageName);
        if (entity == null) {
            return;
        }
        LogUtils.e("安装完成:" + packageName);
        if (!TextUtils.isEmpty(entity.installTracking)) {
            OkhttpUtils.reportOuterDataList(entity, "安装完成上报",
                    entity.getDownAndInstallTrackingList(entity.installTracking));
        }
        File file = new File(entity.targetFolder, entity.name + "." + entity.extension);
        if (file.isFile()) {
            FileUtils.deleteFileSafely(file);
        }
        dao.deleteById(entity.id);
    }

    private void resumeNetworkPausedTasks() {
        if (MXDownloadClient.mContext == null) {
            return;
        }
        DownloadQueue queue = DownloadQueue.getInstance();
        for (DownTask task : queue.getDownloadingQueues()) {
            FileEntity entity = task.getEntity();
            if (entity != null && entity.fileState == FileState.STATE_PAUSE) {
                LogUtils.e("网络恢复，继续下载:" + entity.id);
                queue.addTaskToQueue(task, DownloadService.mPausedQuques);
                queue.removeDownloadingTask(task);
                MXDownloadClient.getInstance().resumeDownload(entity.id, task.getCallback());
            }
        }
    }
}
