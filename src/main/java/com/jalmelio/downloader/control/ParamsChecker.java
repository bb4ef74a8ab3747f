package com.jalmelio.downloader.control;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jalmelio.downloader.Callback;
import com.jalmelio.downloader.Constants;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.BroadcastUtil;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.NetUtils;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * Checks a download request before the client hands it to the service.
 */
public class ParamsChecker {

    /**
     * Returns "success" when the entity can be downloaded, "文件已存在" when its file is already
     * in place and it is no cover download (the finished state is then reported to the callback,
     * or by broadcast for AD_BROADCAST), or else the reason it can't.
     *
     * An entity without a target folder gets the common download folder; the folder gets a
     * trailing separator (FileDownloader appends names to it as a string) and is created when
     * missing.
     */
    public String checkParams(FileEntity entity, Callback callback, Context context) {
        if (entity == null) {
            return "下载参数为空";
        }
        if (TextUtils.isEmpty(entity.id)) {
            return "文件ID为空";
        }
        if (TextUtils.isEmpty(entity.url) || HttpUrl.parse(entity.url) == null) {
            return "下载地址无效";
        }
        if (TextUtils.isEmpty(entity.name)) {
            return "文件名为空";
        }
        if (!NetUtils.isConnected(context)) {
            return "无网络";
        }

        if (TextUtils.isEmpty(entity.targetFolder)) {
            entity.targetFolder = Constants.JALMELIO_DOWNLOAD_FOLDER_COMMON_FILE;
        }
        if (!entity.targetFolder.endsWith(File.separator)) {
            entity.targetFolder = entity.targetFolder + File.separator;
        }
        File folder = new File(entity.targetFolder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return "无法创建下载目录";
        }

        File file = new File(entity.targetFolder, entity.name + "." + entity.extension);
        if (file.isFile() && !entity.coverDownload) {
            LogUtils.e("文件已存在:" + file);
            entity.totalSize = file.length();
            entity.downloadSize = file.length();
            entity.fileState = FileState.STATE_SUCCESS;
            if (entity.downType == DownType.AD_BROADCAST) {
                BroadcastUtil.sendFileBroadcast(context, null, entity);
            } else if (callback != null) {
                try {
                    callback.onSuccess();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return "文件已存在";
        }
        return "success";
    }
}
