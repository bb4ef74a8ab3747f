/*
 * Client side of DownloadService: each request is forwarded over AIDL through the IService binder
 * when it is connected, and otherwise the service is started and bound and the request is replayed
 * once the connection arrives. A request records its kind in mMsgType and its arguments in
 * mFileId, mCallback or mFileEntity; onServiceConnected posts a Message carrying that code to a
 * main-thread Handler, which makes the matching IService call. Downloads are queued in the static
 * mTaskList and drained by checkAndDoDownload, which validates each with ParamsChecker before
 * handing it to the service. init must run first to set the Context, DAO, checker and queue, and
 * the database queries go straight to FileEntityDao without the service.
 */
package com.jalmelio.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jalmelio.downloader.control.ParamsChecker;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.BroadcastUtil;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class MXDownloadClient {
    /**
     * Set only by init; starting and binding the service and the network checks all use it, so
     * every method here needs init first.
     */
    public static Context mContext;
    private static MXDownloadClient mInstance;
    private static FileEntityDao mEntityDao;

    /**
     * Downloads waiting to be started; download adds an entity only if no queued task has the same
     * id.
     */
    private static ArrayList<DownTask> mTaskList;
    private String mFileId;
    /**
     * Code of the pending request, replayed by mHandler after connection: 1001 download, 1002
     * pause, 1003 cancel, 1004 resume, 1005 update callback, 1006 pause all, 1007 resume all, 1009
     * query.
     */
    private int mMsgType = 1001;
    private FileEntity mFileEntity;
    private Callback mCallback;
    private final static String TAG = "ZGP";

    /**
     * Static, so it is shared by every client instance; null until onServiceConnected and again
     * after onServiceDisconnected, and each method checks it to choose between a direct call and
     * initService.
     */
    public static IService mService;
    private static ParamsChecker mParamsChecker;

    public static void init(Context context) {
        init(context, true);
    }

    /**
     * The checker and DAO are created once, but mTaskList is replaced on every call, so calling
     * init again drops queued downloads.
     */
    public static void init(Context context, boolean isShowLog) {
        mContext = context;
        if (mParamsChecker == null) {
            mParamsChecker = new ParamsChecker();
        }
        if (mEntityDao == null) {
            mEntityDao = new FileEntityDao(context);
        }
        LogUtils.mIsShowLog = isShowLog;
        mInstance = getInstance();
        mTaskList = new ArrayList<DownTask>();
    }

    /**
     * 单例创建下载器对象 DCL
     * @return 下载器的实体对象
     */
    public static MXDownloadClient getInstance() {
        // The lock is taken only while mInstance is still null, and the second check stops two
        // threads from both creating an instance.
        if (mInstance == null) {
            synchronized (MXDownloadClient.class) {
                if (mInstance == null) {
                    mInstance = new MXDownloadClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * 先启动service，再通过bindService连接
     */
    private void initService() {
        // Starting the service as well as binding it keeps it running after this client unbinds;
        // BIND_AUTO_CREATE creates it for the binding if needed.
        Intent service = new Intent(mContext, DownloadService.class);
        mContext.startService(service);
        mContext.bindService(service, mConnection, mContext.BIND_AUTO_CREATE);
    }

    public ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.e("onServiceDisconnected");
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.e("onServiceConnected");
            // Connection callbacks arrive on the main thread; the pending code is posted rather
            // than handled inline, so the replay runs after this callback returns.
            mService = IService.Stub.asInterface(service);
            if (null != mService) {
                LogUtils.e("连上以后mService->" + mService);
                Message msg = Message.obtain();
                msg.what = mMsgType;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 下载文件
     */
    public void download(FileEntity fileEntity) {
        // Convenience overload with no progress callback; a RemoteException from the full version
        // is printed, not thrown.
        try {
            download(fileEntity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 外部调用的下载接口，进度回调
     */
    public void download(FileEntity fileEntity, Callback callback) throws RemoteException {
        // A null callback is replaced with a do-nothing stub, so later code can call mCallback
        // methods and pass it to the service without null checks.
        if (callback == null) {
            callback = new Callback.Stub() {
                @Override
                public void onStart() throws RemoteException {

                }

                @Override
                public void onPending() throws RemoteException {

                }

                @Override
                public void onPause() throws RemoteException {

                }

                @Override
                public void onStop() throws RemoteException {

                }

                @Override
                public void onSuccess() throws RemoteException {

                }

                @Override
                public void onFail(String message) throws RemoteException {

                }

                @Override
                public void onData(FileEntity fileEntity) throws RemoteException {

                }

                @Override
                public void onProgress(long downSize, long totalSize) throws RemoteException {

                }
            };
        }

        mMsgType = 1001;
        mFileEntity = fileEntity;
        mCallback = callback;
        LogUtils.e("mCallback->" + mCallback);
        LogUtils.e("包名->" + fileEntity.packageName);
        DownTask downTask = new DownTask();
        downTask.setCallback(callback);
        downTask.setEntity(fileEntity);
        // Queuing a second download for an id already queued is skipped, but its entity and
        // callback have still replaced mFileEntity and mCallback above.
        if (!isTaskExist(fileEntity.id)) {
            mTaskList.add(downTask);
        }
        // Not bound yet: bind now, and the queue is drained when onServiceConnected posts 1001.
        if (mService == null) {
            LogUtils.e("client.mService==null,需要initService");
            initService();
        } else {
            checkAndDoDownload();
        }
    }

    /**
     * Linear search of the queue by entity id; id must be non-null because equals is called on it.
     */
    private boolean isTaskExist(String id) {
        if (mTaskList != null && mTaskList.size() > 0) {
            for (int i = 0; i < mTaskList.size(); i++) {
                DownTask task = mTaskList.get(i);
                if (task != null && task.getEntity() != null && id.equals(task.getEntity().id)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 暂停下载
     */
    public String pauseDownload(String id) {
        // When bound, the service's result string is returned; when unbound, the id is kept for
        // replay under 1002 and "success" is returned at once, so the caller never sees the
        // replayed call's result. Being offline or passing an empty id returns an error string
        // without contacting the service.
        if (!NetUtils.isConnected(mContext)) {
            return "无网络";
        }
        LogUtils.e("发起暂停请求:" + id);

        try {
            if (TextUtils.isEmpty(id)) {
                return "文件ID为空";
            }
            mMsgType = 1002;
            mFileId = id;
            if (mService != null) {
                LogUtils.e("Service已连接");
                return mService.pauseDownload(id);
            } else {
                LogUtils.e("Service未连接");
                initService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return e.toString();
        }

        return "success";
    }

    /**
     * 取消下载
     */
    public String cancelDownload(String fileEntityId) {
        // Same flow as pauseDownload, replayed under 1003 when the service is not yet bound.
        LogUtils.e("cancelDownload()");
        if (!NetUtils.isConnected(mContext)) {
            return "无网络";
        }

        try {
            if (TextUtils.isEmpty(fileEntityId)) {
                return "文件ID为空";
            }
            mMsgType = 1003;
            mFileId = fileEntityId;
            if (mService != null) {
                return mService.cancelDownload(fileEntityId);
            } else {
                initService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return e.toString();
        }

        return "success";
    }

    /**
     * 更新AIDL的回调Callback
     */
    public String updateCallback(String fileEntityId, Callback newCallback) {
        // Unlike pause and cancel, these checks run before the try and also reject a null
        // callback; the callback is kept in mCallback so a replay under 1005 can send it.
        if (!NetUtils.isConnected(mContext)) {
            return "无网络";
        }
        if (TextUtils.isEmpty(fileEntityId)) {
            return "文件ID为空";
        }
        if (newCallback == null) {
            return "要更新的Callback为空";
        }
        mMsgType = 1005;
        mFileId = fileEntityId;
        mCallback = newCallback;

        try {
            if (mService != null) {
                return mService.updateCallback(fileEntityId, newCallback);
            } else {
                initService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return e.toString();
        }

        return "success";
    }

    /**
     * 重启下载
     */
    public String resumeDownload(String id, Callback callback) {
        // The callback, which may be null, is kept in mCallback for replay under 1004.
        if (!NetUtils.isConnected(mContext)) {
            return "无网络";
        }
        LogUtils.e("发起继续下载请求");

        try {
            if (TextUtils.isEmpty(id)) {
                return "文件ID为空";
            }
            mMsgType = 1004;
            mFileId = id;
            mCallback = callback;
            if (mService != null) {
                return mService.resumeDownload(id, callback);
            } else {
                initService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return e.toString();
        }

        return "success";
    }

    /**
     * 依次处理service连接前排队的任务，没有排队任务时直接下载当前文件
     */
    private void checkAndDoDownload() {
        try {
            if (mTaskList != null && mTaskList.size() > 0) {
                // Each queued task is copied into mFileEntity and mCallback before startDownload
                // reads them, and is removed only afterwards; a RemoteException ends the loop with
                // that task still at the head. With an empty queue the current mFileEntity and
                // mCallback are used.
                while (mTaskList.size() > 0) {
                    mCallback = mTaskList.get(0).getCallback();
                    mFileEntity = mTaskList.get(0).getEntity();
                    startDownload();
                    mTaskList.remove(0);
                }
            } else {
                startDownload();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void startDownload() throws RemoteException {
        LogUtils.e("checkAndDoDownload.callback->" + mCallback);
        // The checker returns "success", a file-exists string or an error message, and each
        // outcome is handled below.
        String result = mParamsChecker.checkParams(mFileEntity, mCallback, mContext);
        LogUtils.e("参数检查结果：" + result);
        switch (result) {
            case "success":
                LogUtils.e("参数检查结果mCallback：" + mCallback);
                // onData hands the caller the entity before the service starts downloading it.
                if (mCallback != null) {
                    mCallback.onData(mFileEntity);
                    mService.download(mFileEntity, mCallback);
                }
                break;
            // The file is already present: nothing is downloaded and no callback fires.
            case "文件已存在":
                break;
            // Any other result is an error message; the entity is marked failed, and AD_BROADCAST
            // downloads report it by broadcast while the rest report it through onFail.
            default:
                mFileEntity.fileState = FileState.STATE_FAIL;
                if (mFileEntity.downType == DownType.AD_BROADCAST) {
                    BroadcastUtil.sendFileBroadcast(mContext, result, mFileEntity);
                } else {
                    mCallback.onFail(result);
                }
                break;
        }
    }

    /**
     * 暂停所有任务
     */
    public void pauseAllTask() {
        // No network check here, unlike resumeAllTask; before binding, code 1006 is replayed on
        // connect.
        mMsgType = 1006;
        try {
            if (mService == null) {
                initService();
            } else {
                mService.pauseAllTask();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重启所有任务
     */
    public void resumeAllTask() {
        if (!NetUtils.isConnected(mContext)) {
            return;
        }
        mMsgType = 1007;
        try {
            if (mService == null) {
                initService();
            } else {
                mService.resumeAllTask();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id查询
     */
    public FileEntity queryById(String id) {
        // Returns null unless the service is already bound; when unbound it only starts binding,
        // and the handler ignores the result of the replayed 1009 query, so callers must ask again
        // after connection.
        FileEntity fileEntity = null;

        try {
            if (!TextUtils.isEmpty(id)) {
                mFileId = id;
                mMsgType = 1009;
                if (mService == null) {
                    initService();
                } else {
                    fileEntity = mService.queryById(id);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return fileEntity;
    }

    /**
     * 根据包名从数据库中查询FileEntity
     */
    public FileEntity queryByPkgName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // Read straight from the local database, not through the service, so it works before
        // binding but needs init for the DAO.
        return mEntityDao.queryByPkgName(packageName);
    }

    /**
     * 查询所有下载任务
     */
    public List<FileEntity> queryAllTask() {
        return mEntityDao.queryAll();
    }

    /**
     * 删除 根据DownType
     */
    public void removeTaskByDownType(DownType downType) {
        LogUtils.e("removeTaskByDownType()");
        // Matches on the enum name, the form ENUM_TO_STRING stores. Each matching record is
        // cancelled through the service and then its row is deleted; records with empty ids are
        // skipped.
        List<FileEntity> fileEntityList = mEntityDao
                .queryByCondition("down_type", downType.name());
        if (fileEntityList != null && fileEntityList.size() > 0) {
            for (int i = 0; i < fileEntityList.size(); i++) {
                FileEntity fileEntity = fileEntityList.get(i);
                if (fileEntity != null && !TextUtils.isEmpty(fileEntity.id)) {
                    cancelDownload(fileEntity.id);
                    mEntityDao.deleteById(fileEntity.id);
                }
            }
        }
    }

    /**
     * Replays the pending request using whatever the shared fields hold when the message is
     * handled, does nothing if the service has disconnected again, and prints and drops exceptions
     * from the remote calls.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mService != null) {
                try {
                    switch (msg.what) {
                        case 1001:
                            checkAndDoDownload();
                            break;
                        case 1002:
                            mService.pauseDownload(mFileId);
                            break;
                        case 1003:
                            mService.cancelDownload(mFileId);
                            break;
                        case 1004:
                            mService.resumeDownload(mFileId, mCallback);
                            break;
                        case 1005:
                            mService.updateCallback(mFileId, mCallback);
                            break;
                        case 1006:
                            mService.pauseAllTask();
                            break;
                        case 1007:
                            mService.resumeAllTask();
                            break;
                        case 1009:
                            mService.queryById(mFileId);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
