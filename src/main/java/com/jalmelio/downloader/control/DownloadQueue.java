package com.jalmelio.downloader.control;

import com.jalmelio.downloader.DownloadService;
import com.jalmelio.downloader.entity.DownTask;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The service's three task lists (DownloadService.mDownloadingQuques, mPendingQuques and
 * mPausedQuques) and the rules over them: at most {@link #MAX_DOWNLOADING} tasks download at a
 * time, a list holds an id once, and tasks are found by id. The get...Queues methods return
 * copies, so callers may change the lists while they walk them.
 */
public class DownloadQueue {

    /**
     * Number of downloads that run at the same time.
     */
    private static final int MAX_DOWNLOADING = 3;

    private static DownloadQueue mInstance;

    private final Object mLock = new Object();

    private DownloadQueue() {
    }

    public static DownloadQueue getInstance() {
        if (mInstance == null) {
            synchronized (DownloadQueue.class) {
                if (mInstance == null) {
                    mInstance = new DownloadQueue();
                }
            }
        }
        return mInstance;
    }

    /**
     * True while a download slot is free.
     */
    public boolean canDownload() {
        synchronized (mLock) {
            return DownloadService.mDownloadingQuques.size() < MAX_DOWNLOADING;
        }
    }

    /**
     * Appends the task to the list unless the list already holds its id.
     */
    public void addTaskToQueue(DownTask task, ArrayList<DownTask> queue) {
        if (task == null || task.getEntity() == null || queue == null) {
            return;
        }
        synchronized (mLock) {
            if (find(queue, task.getEntity().id) == null) {
                queue.add(task);
            }
        }
    }

    /**
     * When a slot is free, moves the first pending task to the downloading list and returns it
     * (the caller starts it); otherwise returns null.
     */
    public DownTask getNextDownTask() {
        synchronized (mLock) {
            if (DownloadService.mPendingQuques.isEmpty() || !canDownload()) {
                return null;
            }
            DownTask task = DownloadService.mPendingQuques.remove(0);
            addTaskToQueue(task, DownloadService.mDownloadingQuques);
            return task;
        }
    }

    public ArrayList<DownTask> getDownloadingQueues() {
        synchronized (mLock) {
            return new ArrayList<DownTask>(DownloadService.mDownloadingQuques);
        }
    }

    public ArrayList<DownTask> getPendingQueues() {
        synchronized (mLock) {
            return new ArrayList<DownTask>(DownloadService.mPendingQuques);
        }
    }

    public ArrayList<DownTask> getPausedQueues() {
        synchronized (mLock) {
            return new ArrayList<DownTask>(DownloadService.mPausedQuques);
        }
    }

    /**
     * The task of this id in any list (downloading, then pending, then paused), or null.
     */
    public DownTask findTask(String id) {
        synchronized (mLock) {
            DownTask task = find(DownloadService.mDownloadingQuques, id);
            if (task == null) {
                task = find(DownloadService.mPendingQuques, id);
            }
            if (task == null) {
                task = find(DownloadService.mPausedQuques, id);
            }
            return task;
        }
    }

    public DownTask findDownloadingTask(String id) {
        synchronized (mLock) {
            return find(DownloadService.mDownloadingQuques, id);
        }
    }

    public DownTask findPendingTask(String id) {
        synchronized (mLock) {
            return find(DownloadService.mPendingQuques, id);
        }
    }

    public DownTask findPausedTask(String id) {
        synchronized (mLock) {
            return find(DownloadService.mPausedQuques, id);
        }
    }

    /**
     * Removes the id from all three lists.
     */
    public void removeTask(String id) {
        synchronized (mLock) {
            remove(DownloadService.mDownloadingQuques, id);
            remove(DownloadService.mPendingQuques, id);
            remove(DownloadService.mPausedQuques, id);
        }
    }

    public void removeDownloadingTask(DownTask task) {
        removeFrom(DownloadService.mDownloadingQuques, task);
    }

    public void removePendingTask(DownTask task) {
        removeFrom(DownloadService.mPendingQuques, task);
    }

    public void removePauseTask(DownTask task) {
        removeFrom(DownloadService.mPausedQuques, task);
    }

    private void removeFrom(ArrayList<DownTask> queue, DownTask task) {
        if (task == null || task.getEntity() == null) {
            return;
        }
        synchronized (mLock) {
            remove(queue, task.getEntity().id);
        }
    }

    private static DownTask find(ArrayList<DownTask> queue, String id) {
        if (id == null) {
            return null;
        }
        for (DownTask task : queue) {
            if (task != null && task.getEntity() != null && id.equals(task.getEntity().id)) {
                return task;
            }
        }
        return null;
    }

    private static void remove(ArrayList<DownTask> queue, String id) {
        if (id == null) {
            return;
        }
        Iterator<DownTask> iterator = queue.iterator();
        while (iterator.hasNext()) {
            DownTask task = iterator.next();
            if (task != null && task.getEntity() != null && id.equals(task.getEntity().id)) {
                iterator.remove();
            }
        }
    }
}
