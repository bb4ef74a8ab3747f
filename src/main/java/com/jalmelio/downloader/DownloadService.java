/*
 * Keeps download tasks in three in-memory lists (pending, downloading, paused), mirrors their
 * state to a local database, and exposes queue operations to clients through an AIDL binder. A new
 * or resumed request runs at once when the queue allows it; otherwise it waits in the pending
 * list. Each running task gets a FileDownloader that reports back through mHandler, and
 * handleOperate settles the finished task and then starts the next one from the queue. Clients
 * hear about changes through their Callback, except AD_BROADCAST tasks, which are told through a
 * broadcast. The queue lists and the DownloadQueue are static, so every instance of the service
 * shares them.
 */
package com.jalmelio.downloader;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.downloader.control.BroadcastManager;
import com.jalmelio.downloader.control.DownloadQueue;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.BroadcastUtil;
import com.jalmelio.downloader.util.FileUtils;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.MimeUtils;
import com.jalmelio.downloader.util.OkhttpUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载器管理服务。 mDownloadingQuques ---正在下载的队列
 * mPendingQuques------是当前无法下载，等待着的队列
 * mPausedQuques-------暂停--恢复下载的队列
 */
public class DownloadService extends Service{

    /**
     * Log tag used only by the Log.i call in handleOperate; every other log line goes through
     * LogUtils.
     */
    private static final String TAG ="ZGP";
    /**
     * Registered in onCreate for package add/replace and connectivity broadcasts, and unregistered
     * in onDestroy.
     */
    private BroadcastManager mBroadcastManager;
    /**
     * 获取队列数据
     */
    private static DownloadQueue mDownloadQueue;
    /**
     * 操作数据库
     */
    private FileEntityDao mEntityDao;
    /**
     * 无法直接下载的队列
     */
    public static ArrayList<DownTask> mPendingQuques =
            new ArrayList<DownTask>();
    /**
     * 下载队列
     */
    public static ArrayList<DownTask> mDownloadingQuques =
            new ArrayList<DownTask>();
    /**
     * 暂停下载队列
     */
    public static ArrayList<DownTask> mPausedQuques =
            new ArrayList<DownTask>();

    /**
     * 具体下载的执行类
     */
    private FileDownloader mFileDownloader;
    /**
     * 按任务id保存的下载执行类
     */
    private final LinkedHashMap<String, FileDownloader> mDownloaders =
            new LinkedHashMap<String, FileDownloader>();

    /**
     * Every client binds to the same mBinder, so all of them drive the one set of shared queues.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e("onBind");
        return mBinder;
    }

    /**
     * Binder calls run on binder threads, not the main thread, so toasts are posted to
     * toastHandler and finished downloads come back through mHandler.
     */
    private IService.Stub mBinder = new IService.Stub() {
        /**
         * 启动下载服务入口
         * @param entity
         * @param callback
         * @throws RemoteException
         */
        public void download(final FileEntity entity,final Callback callback) throws RemoteException {
            // A task id already in the pending or downloading list is rejected with onFail and an
            // optional toast (what 4 for pending, 1 for downloading), and nothing is added.
            // Otherwise the entity is written or updated in the database before it is queued, so
            // the record already exists when startDownload updates it.
            LogUtils.e("download().mDownloadQueue->"+mDownloadQueue);
            LogUtils.e("服务接收到 callback:"+callback);
            if(mDownloadQueue.findPendingTask(entity.id)!=null){
                LogUtils.e("任务已经在等待队列中："+mDownloadingQuques.size());
                callback.onFail("下载失败，任务正在等待下载中");

                new Thread(){
                    @Override
                    public void run() {
                        Message msg=Message.obtain();
                        msg.what=4;
                        msg.obj=entity.needToast;
                        toastHandler.sendMessage(msg);
                    }
                }.start();

                return;
            }

            if(mDownloadQueue.findDownloadingTask(entity.id)!=null){
                LogUtils.e("任务已经在下载队列中：");
                callback.onFail("下载失败，任务已经在下载中");

                new Thread(){
                    @Override
                    public void run() {

                        Message msg=Message.obtain();
                        msg.what=1;
                        msg.obj=entity.needToast;
                        toastHandler.sendMessage(msg);
                    }
                }.start();

                return;
            }
            DownTask task = new DownTask();
            task.setEntity(entity);
            task.setCallback(callback);
            judgeAddOrUpdateDataBase(entity);
            judgeAddPengingorDownload(task);

        }

        // A pending task is fully paused here. Its state is set, the client is notified, the
        // record is saved, and the task moves from the pending list to the paused list. A running
        // task only has its shared entity state set to STATE_PAUSE. It stays in the downloading
        // list until a STATE_PAUSE message reaches handleOperate, which moves it. Any exception
        // returns "暂停失败".
        @Override
        public String pauseDownload(String id) throws RemoteException {
            LogUtils.e("Service接收到暂停请求");
            try {
                DownTask task = mDownloadQueue.findPendingTask(id);
                LogUtils.e("先判断任务在不在等待队列中:"+task);
                if(task!=null){//还在等待对列
                    FileEntity entity;
                    Callback callback;
                    entity = task.getEntity();
                    callback = task.getCallback();
                    LogUtils.e("任务还在等待对列");
                    entity.fileState = FileState.STATE_PAUSE;
                    if(entity.downType == DownType.AD_BROADCAST){
                        BroadcastUtil.sendFileBroadcast(getApplicationContext(),null,entity);
                    }else{
                        callback.onPause();
                    }
                    mEntityDao.updateRecord(entity);
                    // 任务在等待对列，直接添加到暂停对列
                    mDownloadQueue.addTaskToQueue(task,mPausedQuques);
                    mDownloadQueue.removePendingTask(task);
                }else{

                    task = mDownloadQueue.findDownloadingTask(id);
                    LogUtils.e("判断任务在不在下载队列中:"+task);
                    if (task!=null){
                        LogUtils.e("任务正在下载中");
                        FileEntity entity = task.getEntity();
                        // 只把任务设置为暂停状态
                        entity.fileState = FileState.STATE_PAUSE;

                        return "success";
                    }else{
                        LogUtils.e("任务没有在下载，无法暂停");

                        return "任务没有在下载，无法暂停";

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                return "暂停失败";
            }

            return "success";
        }

        /**
         *  不是在pendingQuque 跟   DownloadQue中，则放在PauseQuque中
         *  在PendingQues  或者DownloadQue中所做的处理是一样的
         */
        @Override
        public String resumeDownload(String id, Callback callback) throws RemoteException {
            // The checks run in order: the task must exist in some list, then the pending and
            // downloading lists are checked, and either one gives the caller a refusal message.
            // Only a paused task is resumed: its record is saved, it is queued through
            // judgeAddPengingorDownload, and then it is removed from the paused list. A task found
            // by findTask but in none of the three lists, or an exception, still returns
            // "success".
            LogUtils.e("Service接收到继续下载请求");
            try{
                DownTask task = mDownloadQueue.findTask(id);
                if(task==null){
                    LogUtils.e("任务在Service中不存在");
                    return "任务在Service中不存在";
                }
                task = mDownloadQueue.findPendingTask(id);
                if(task!=null){//对列不为空
                    FileEntity entity = task.getEntity();
                    entity.fileState = FileState.STATE_FAIL;
                    if(entity.downType == DownType.AD_BROADCAST){
                        BroadcastUtil.sendFileBroadcast(getApplicationContext(),"任务正在等待下载中",null);
                    }else{
                        callback.onFail("任务正在等待下载中");
                    }
                    return "任务正在等待下载中";
                }else{
                    // 任务不在pendigQuque
                    LogUtils.e("任务不在等待队列中");
                    task = mDownloadQueue.findDownloadingTask(id);
                    LogUtils.e("task->"+task);
                    if(task!=null){//下载队列中找到了
                        FileEntity entity = task.getEntity();
                        entity.fileState = FileState.STATE_FAIL;
                        if(entity.downType == DownType.AD_BROADCAST){
                            BroadcastUtil.sendFileBroadcast(getApplicationContext(),"任务正在下载中",null);
                        }else{
                            callback.onFail("任务正在下载中");
                        }
                        return "任务正在下载中";
                    }else{
                        //同样不在下载队列中
                        LogUtils.e("任务不是在下载队列中");
                        task = mDownloadQueue.findPausedTask(id);
                        if(task!=null){//去暂停队列找到了
                            LogUtils.e("任务在暂停队列中");
                            FileEntity entity = task.getEntity();
                            mEntityDao.updateRecord(entity);
                            judgeAddPengingorDownload(task);
                            mDownloadQueue.removePauseTask(task);

                            return "success";
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return "success";
        }

        // Cancelling always reports "success"; clearTask does nothing when the id is unknown.
        @Override
        public String cancelDownload(String id) throws RemoteException {
            LogUtils.e("Service-->cancelDownload()");
            clearTask(id, true);return "success";
        }

        // The callback is swapped both on the queued task and on the FileDownloader started for
        // it, so progress goes to the new client whether or not the download is already running.
        // An unknown id changes nothing.
        public String updateCallback(String id, Callback mCallback) throws RemoteException {
            LogUtils.e("Service  updateCallback():"+mCallback);
            DownTask task = mDownloadQueue.findTask(id);
            if(task!=null){//任务存在才能更新对象
                task.setCallback(mCallback);
                // The new callback also goes to the downloader started for this task, if any.
                FileDownloader downloader = mDownloaders.get(id);
                if(downloader!=null){
                    downloader.mCallback = mCallback;
                }

                return "success";
            }else{
                LogUtils.e("任务不存在");
                return "任务不存在";
            }

        }

        /**
         * 暂停所有任务
         */
        public void pauseAllTask() throws RemoteException {
            // The binder entry points only delegate to pauseAllTasks and resumeAllTasks, which
            // also set mIsPauseAll.
            LogUtils.e("service pauseAllTask()");
            pauseAllTasks();
        }
        public void resumeAllTask() throws RemoteException {
            LogUtils.e("service resumeAllTask()");
            resumeAllTasks();
        }

        // Returns null, and purges the id, whenever the queue and the database disagree; see
        // queryTask.
        @Override
        public FileEntity queryById(String taskid) throws RemoteException {
            LogUtils.e("service queryById()"+taskid);
            return queryTask(taskid);
        }
    };

    /**
     * 查询任务
     */
    private FileEntity queryTask(String taskid) {
        // An entity is returned only when the task is both queued in memory and recorded in the
        // database. If either is missing, the id is removed from both places. For example, a task
        // still queued but with no database row is dropped from the queue, and null is returned.
        DownTask task = mDownloadQueue.findTask(taskid);
        FileEntity dbEntity =  mEntityDao.queryById(taskid);
        if(task!=null && dbEntity!=null && task.getEntity()!=null){
            return task.getEntity();
        }else{
            mDownloadQueue.removeTask(taskid);
            mEntityDao.deleteById(taskid);
            return null;
        }
    }

    /**
     * 任务是否在数据库中存在，若存在则开启下载
     *
     */
    private String checkDatabase(String id,Callback callback){
        // Rebuilds a task from its stored record, marks it pending and passes it to the same
        // queue-or-start path as a new request, with the given callback attached.
        FileEntity entity = mEntityDao.queryById(id);
        if(entity!=null){//数据库中存在
            entity.fileState = FileState.STATE_PENDING;
            DownTask task = new DownTask();
            task.setCallback(callback);
            task.setEntity(entity);
            judgeAddPengingorDownload(task);
            return "一个新任务在执行";
        }else{
            return "任务不存在";
        }
    }

    /**
     * 暂停所有正在下载的任务
     */
    public void pauseAllTasks(){
        // Sets mIsPauseAll first. Then every pending and every downloading task is marked
        // STATE_PAUSE, notified, saved and added to the paused list. A RemoteException from any
        // callback ends the loop, so later tasks in the list are left as they were.
        try{
            LogUtils.e(" pauseAllTasks()");
            mIsPauseAll = true;
            Log.e("hh","pauseAllTasks().mDownloadQueue->"+mDownloadQueue);
            ArrayList<DownTask> lists = mDownloadQueue.getPendingQueues();
            LogUtils.e("等待中的任务有list.size->"+lists.size());
            LogUtils.e("下载中的任务有list.size->"+mDownloadQueue.getDownloadingQueues().size());
            // Pending tasks come first in the merged list, followed by running ones.
            lists.addAll(mDownloadQueue.getDownloadingQueues());
            LogUtils.e("加上等待的共有的list.size->"+lists.size());
            if(lists.size()>0){
                for(int i=0;i<lists.size();i++){
                    DownTask task = lists.get(i);
                    FileEntity entity = task.getEntity();
                    Callback callback = task.getCallback();
                    entity.fileState = FileState.STATE_PAUSE;
                    if(entity.downType == DownType.AD_BROADCAST){
                        BroadcastUtil.sendFileBroadcast(getApplicationContext(),null,entity);
                    }else{
                        callback.onPause();

                    }


                    // Only pending tasks are taken out of their list here. Downloading ones stay
                    // until their downloader posts STATE_PAUSE to handleOperate.
                    mDownloadQueue.addTaskToQueue(task,mPausedQuques);
                    if(mDownloadQueue.findPendingTask(entity.id)!=null){
                        mDownloadQueue.removePendingTask(task);
                    }
                    mEntityDao.updateRecord(entity);
                }
            }

        }catch(RemoteException e){
            e.printStackTrace();
        }
    }
    /**
     * 继续下载所有暂停的任务
     */
    public void resumeAllTasks() {
        // Clears mIsPauseAll and sends each paused task through the same choice as
        // judgeAddPengingorDownload. The database record is inserted or updated first, then saved
        // again with the new state, and then the task leaves the paused list.
        LogUtils.e(" resumeAllTasks()");
        mIsPauseAll = false;
        ArrayList<DownTask> lists = mDownloadQueue.getPausedQueues();
        LogUtils.e(" resumeAllTasks().lists->"+lists);
        if(lists!=null){
            if(lists.size()>0){
                for(int i=0;i<lists.size();i++){
                    DownTask task = lists.get(i);
                    FileEntity entity = task.getEntity();
                    judgeAddOrUpdateDataBase(entity);
                    // canDownload is asked for each task separately, so once the queue fills up,
                    // the rest of the paused tasks go to the pending list.
                    if(mDownloadQueue.canDownload()){
                        LogUtils.e(" resumeAllTasks().mDownloadQueue.canDownload()->"+ mDownloadQueue.canDownload());
                        entity.fileState = FileState.STATE_DOWNLOADING;
                        mDownloadQueue.addTaskToQueue(task, mDownloadingQuques);
                        startDownload(task);
                    }else{
                        entity.fileState = FileState.STATE_PENDING;
                        mDownloadQueue.addTaskToQueue(task, mPendingQuques);
                    }
                    mEntityDao.updateRecord(entity);
                    mDownloadQueue.removePauseTask(task);
                }
            }
        }
    }
    /**
     * 是否已暂停所有任务
     */
    public boolean mIsPauseAll=false;

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.e("Service onUnbind");
        return super.onUnbind(intent);
    }
    /**
     * 服务创建时注册安装与网络变化广播
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e("service onCreate()");
        // The static queue and the lazily built DAO and receiver are kept if they already exist.
        if(mDownloadQueue==null){
            mDownloadQueue = DownloadQueue.getInstance();
        }
        if(mEntityDao==null){
            mEntityDao = new FileEntityDao(getApplicationContext());
        }
        if(mBroadcastManager==null){
            mBroadcastManager = new BroadcastManager();
        }
        // Package-added and package-replaced broadcasts carry a "package:" data URI, so the filter
        // needs the "package" scheme to match them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addDataScheme("package");
        registerReceiver(mBroadcastManager, filter);

        // The connectivity action needs its own filter without a data scheme. Adding it to the
        // filter above would make it require package data and never match.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        LogUtils.e("注册网络广播");
        registerReceiver(mBroadcastManager, filter2);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    /**
     * 销毁服务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();//自己销毁自己
        // A single unregisterReceiver call removes both registrations made in onCreate.
        if(mBroadcastManager!=null){
            unregisterReceiver(mBroadcastManager);
        }
        LogUtils.e("Service onDestroy");
    }

    /**
     * 能下载则直接下载，否则加入等待队列。
     */
    private void judgeAddPengingorDownload(DownTask task){
        // When the queue has room, the task goes into the downloading list and starts at once.
        // Otherwise it goes to the pending list, is marked STATE_PENDING, and its client hears
        // onPending, or a broadcast for AD_BROADCAST tasks.
        if(mDownloadQueue.canDownload()){
            LogUtils.e("任务可以直接下载：");
            mDownloadQueue.addTaskToQueue(task, mDownloadingQuques);
            LogUtils.e("下载队列中有几个正在下载"+mDownloadingQuques.size());
            startDownload(task);

        }else{//下载队列不能添加的情况下，则把任务设置为等待状态
            LogUtils.e("任务需要等待下载：");
            mDownloadQueue.addTaskToQueue(task, mPendingQuques);
            task.getEntity().fileState = FileState.STATE_PENDING;
            if(task.getEntity().downType == DownType.AD_BROADCAST){
                BroadcastUtil.sendFileBroadcast(getApplicationContext(),null,task.getEntity());
            }else{
                try {
                    task.getCallback().onPending();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * 追加或者更新本地数据库数据。
     */
    private void judgeAddOrUpdateDataBase(FileEntity entity){
        // Chooses insert or update by looking the id up first, so calling it twice for the same
        // entity leaves a single row.
        FileEntity dbEntity = mEntityDao.queryById(entity.id);
        if(dbEntity==null){//新增任务
            mEntityDao.addRecord(entity);
        }else{//更新本地数据库
            mEntityDao.updateRecord(entity);
        }
    }
    /**
     * 真正的执行下载操作
     */
    private void startDownload(DownTask task) {
        final FileEntity entity = task.getEntity();
        LogUtils.e("开始下载:");


        // Posts toast code 3 to the main-looper handler; the toast shows only when needToast is
        // true.
        new Thread(){
            @Override
            public void run() {
                Message msg=Message.obtain();
                msg.what=3;
                msg.obj=entity.needToast;
                toastHandler.sendMessage(msg);
            }
        }.start();



        // The state is saved before the downloader starts, so the stored record shows the task as
        // downloading while it runs.
        entity.fileState = FileState.STATE_DOWNLOADING;//任务开始下载则设置状态

        mEntityDao.updateRecord(entity);
        // mFileDownloader keeps only the most recently started downloader. mDownloaders keeps one
        // per task id, so updateCallback can reach it and clearTask can drop it.
        mFileDownloader = new FileDownloader(mHandler,task,getApplicationContext());
        mDownloaders.put(entity.id, mFileDownloader);
        mFileDownloader.download();
    }
    /**
     * 下载服务类中，主线程中的handler
     */
    private   Handler mHandler = new Handler(){
        // This handler has no explicit Looper, so it uses the looper of the thread that builds the
        // service. Message 5001 carries a FileEntity whose fileState selects the outcome in
        // handleOperate. Message 50010 carries a FileEntity whose task is cleared along with its
        // temp file.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5001:
                    handleOperate(msg);
                    break;
                case 50010:
                    doClear(msg);
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * 获取task回调
     */
    public static Callback getCallbackById(String id){
        // Static lookup through the shared queue; returns null when no task has this id.
        DownTask task = mDownloadQueue.findTask(id);
        if(task!=null){
            return task.getCallback();
        }else{
            return null;
        }
    }
    /**
     * 清除消息的回调
     */
    public void doClear(Message msg){
        // Expects msg.obj to be a FileEntity; a message without one would fail on the cast or on
        // entity.id.
        FileEntity entity = (FileEntity) msg.obj;
        clearTask(entity.id, true);
    }
    /**
     * 任务状态的操作
     */

    private void handleOperate(Message msg) {
        // Runs on mHandler's thread once a downloader reports its entity's final or paused state.
        // Whatever the branch, it ends by starting the next task that getNextDownTask returns, so
        // each finished, paused, cancelled or failed download frees a slot for a waiting one.
        FileEntity entity = (FileEntity) msg.obj;
        Log.i(TAG,"handleOperate.entity->"+entity);
        DownTask task;
        switch (entity.fileState) {
            case STATE_SUCCESS:
                // 下载成功
                removeRecord(entity);

                // completeReportJson runs before the tracking check because it fills
                // entity.downTracking from the report JSON. The value read just below depends on
                // it.
                completeReportJson(entity);
                // 下载完成的打点统计

                if(entity.downTracking != null){
                    // When no list is returned, the comma-joined downTracking string is reported
                    // as a whole; otherwise the list of tracking addresses is reported one by one.
                    if(entity.getDownAndInstallTrackingList(entity.downTracking)==null){
                        LogUtils.e("去上报");
                        OkhttpUtils.reportDataString(entity,"下载完成上报",entity.downTracking);
                    }else{
                        OkhttpUtils.reportOuterDataList(entity, "下载完成上报",entity.getDownAndInstallTrackingList(entity.downTracking));
                    }
                }

                // Opens the downloaded file at targetFolder/name.extension, with a MIME type
                // guessed from the extension.
                if (entity.autoOpen) {//如果默认点击自动打开
                    // 打开文件
                    File file = new File(entity.targetFolder, entity.name + "."
                            + entity.extension);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // client's context, which may not be an activity.
                    Intent fileIntent = new Intent("android.intent.action.VIEW");
                    fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fileIntent.setDataAndType(
                            Uri.fromFile(file),
                            MimeUtils.guessMimeTypeFromExtension(entity.extension));
                    MXDownloadClient.mContext.startActivity(fileIntent);
                }
                // FileDownloader.dealCallback has already called onSuccess, so the task is cleared
                // first and the lookup below finds none: the callback is not told twice.
                clearTask(entity.id, true);
                task = mDownloadQueue.findTask(entity.id);
                if(task!=null && task.getCallback()!=null){
                    try {
                        task.getCallback().onSuccess();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }else{
                    LogUtils.e("task或callback为空:"+task);
                }

                break;
            case STATE_PAUSE:
                // 从下载队列移到暂停队列
                task = mDownloadQueue.findTask(entity.id);
                if(task!=null){
                    mDownloadQueue.addTaskToQueue(task,mPausedQuques);
                    mDownloadQueue.removeDownloadingTask(task);
                }


                break;

            case STATE_CANCEL:
                LogUtils.e("mHandler:"+"STATE_CANCEL");
                clearTask(entity.id, true);
                break;
            case STATE_FAIL:
                LogUtils.e("handler STATE_FAIL");
                clearTask(entity.id, true);
                break;
        }

        //一个任务走完后，开启下一个任务
        DownTask next = mDownloadQueue.getNextDownTask();
        LogUtils.e("还有下一个任务么->"+next);
        // A null result means nothing is waiting, and no new download starts.
        if(next!=null){
            startDownload(next);
        }
    }
    /**
     * 删除下载记录
     */
    private void removeRecord(FileEntity entity) {
        if(entity !=null){
            // After a successful download, only THEME records are deleted from the database. AD
            // and AD_BROADCAST records stay, which matches clearTask, where those two types also
            // keep their rows.
            switch(entity.downType){
                case THEME:
                    LogUtils.e("删除主题文件下载记录:"+entity.id);
                    mEntityDao.deleteById(entity.id);
                    break;

                case AD:
                    break;
                case AD_BROADCAST:
                    break;
            }
        }

    }
    /**
     * 在主线程弹出提示
     */
    private Handler toastHandler=new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj holds the entity's needToast flag. Codes 1, 3 and 4 show the "downloading",
            // "started" and "waiting" toasts only when the flag is true, and other codes are
            // ignored.
            switch(msg.what){
                case 1:
                    boolean needDownloadingToast= (boolean) msg.obj;
                    if(needDownloadingToast) {
                        Toast.makeText(DownloadService.this, "任务正在下载中", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    boolean needStartToast= (boolean) msg.obj;
                    if(needStartToast) {
                        Toast.makeText(DownloadService.this, "开始下载....", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    boolean needWaitingToast= (boolean) msg.obj;
                    if(needWaitingToast) {
                        Toast.makeText(DownloadService.this, "任务正在等待中", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * 解析Json的方法
     */
    private void completeReportJson(FileEntity download) {

        try {
            LogUtils.e("completeReportJson()");

            // complete_map keeps insertion order, so the statistics event receives the parameters
            // in the same order as the JSON keys.
            LinkedHashMap<String, String> complete_map = new LinkedHashMap<String, String>();
            List<String> list = new ArrayList<String>();
            // Every failure, including a report string that is not JSON or that has no "download"
            // object, ends in the catch. The entity is then left as it was and no event is sent.
            JSONObject obj = new JSONObject(download.stringReportJson);
            LogUtils.e("obj->"+obj);
            //<editor-fold desc="//1、读取json中的下载地址分析">
            JSONObject download_obj = obj.optJSONObject("download");
            // Only string entries are expected; a non-string item in "url" throws on the cast and
            // stops the rest of the parsing.
            JSONArray complete_url_array = download_obj.optJSONArray("url");
            String url_str;
            String reportMethod;
            if (complete_url_array != null) {
                LogUtils.i("url->"+complete_url_array);
                for (int i = 0; i < complete_url_array.length(); i++) {
                    url_str = (String) complete_url_array.get(i);
                    if (url_str != null) {
                        list.add(url_str);
                    }
                }
                // The collected addresses are joined with commas, so ["a","b"] becomes "a,b", and
                // the report method defaults to "get" when "httpmethod" is absent.
                download.downTracking = getStr(list);
                LogUtils.i("entity.downTracking->"+download.downTracking);
                reportMethod = download_obj.optString("httpmethod", "get");
                download.reportMethod = reportMethod;
            }
            //</editor-fold>

            //<editor-fold desc="//2、读取json中的相应上报统计的地址">
            JSONObject complete_obj = download_obj.optJSONObject("stat");
            // The statistics block is read from download.stat: "name" names the event, and each
            // key in "data" becomes one event parameter.
            if (complete_obj != null) {
                String downName = complete_obj.optString("name");
                JSONObject complete_data_obj = complete_obj
                        .optJSONObject("data");
                // A "stat" object without "data" makes complete_data_obj null, and the exception
                // is caught below.
                Iterator<String> iterator = complete_data_obj.keys();
                String paramsKey;
                String paramsVal;
                while (iterator.hasNext()) {
                    paramsKey = iterator.next();
                    paramsVal = complete_data_obj.optString(paramsKey);
                    if (paramsVal != null) {
                        complete_map.put(paramsKey, paramsVal);
                    } else {
                        complete_map.put(paramsKey, null);
                    }
                }
                LogUtils.i("complete_map->"+complete_map);
                if ((downName != null) && (complete_map != null)) {

                    MxStatisticsAgent.onEventNow(downName, complete_map);

                }
            }
            //</editor-fold>
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the items with commas and no spaces. For example, ["x","y","z"] gives "x,y,z", one
     * item gives that item, and a null or empty list gives "".
     */
    public String getStr (List<String> arrayList) {
        StringBuilder str = new StringBuilder();
        boolean first = false;
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (first) {
                    str.append(",");
                } else {
                    first = true;
                }
                str.append(arrayList.get(i));
            }
        }
        return str.toString();
    }


    /**
     * 清除任务及其对应的文件
     */
    private void clearTask(String id, boolean cleanFiles) {
        LogUtils.e("clearTask():"+id+","+cleanFiles);

        // An unknown id returns at once, so cancelling or clearing the same id twice is harmless.
        DownTask task = mDownloadQueue.findTask(id);
        LogUtils.i("task——>"+task);
        if(task==null){
            LogUtils.e("task不存在!返回");
            return;
        }

        // Ad tasks keep their database rows, and all other types have their records deleted along
        // with the task.
        if(task.getEntity().downType!=DownType.AD&&task.getEntity().downType!=DownType.AD_BROADCAST) {
            mEntityDao.deleteById(id);
        }
        // The task and its downloader are removed before the files are deleted, so findTask and
        // updateCallback no longer see the id.
        mDownloadQueue.removeTask(id);
        mDownloaders.remove(id);
        // With cleanFiles true, the partial file name.tmp in the target folder is deleted. Every
        // call in this class passes true.
        if (cleanFiles) {
            LogUtils.i("mDownloadQueue.findTask(id)->"+ mDownloadQueue.findTask(id));
            File file = new File(task.getEntity().targetFolder,
                    task.getEntity().name + ".tmp");
            LogUtils.e("删除temp文件");
            if (file.exists()) {
                deleteFile(file);
            }
        }else{
            File file = new File(task.getEntity().targetFolder,
                    task.getEntity().name + task.getEntity().extension);
            LogUtils.e("删除apk文件");
            if (file.exists()) {
                deleteFile(file);
            }
        }

    }
    /**
     * 删除文件
     */
    private void deleteFile(File file) {
        // A plain file is deleted directly.
        if (file.isFile()) {
            FileUtils.deleteFileSafely(file);
            return;
        }

        // A directory is emptied depth-first and then deleted itself. A null listFiles result,
        // such as an unreadable directory, is treated like an empty one.
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                FileUtils.deleteFileSafely(file);
                return;
            }

            // Children are deleted before their parent, because a directory has to be empty before
            // it can be removed.
            for (int i = 0; i < childFiles.length; i++) {
                deleteFile(childFiles[i]);
            }
            FileUtils.deleteFileSafely(file);
        }
    }

}
