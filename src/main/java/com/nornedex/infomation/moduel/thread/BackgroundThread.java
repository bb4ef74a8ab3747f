/*
 * Lazily starts one shared HandlerThread at background priority and hands out a Handler on its
 * looper, so posted work runs in order away from the main thread. getHandler locks the class, so
 * concurrent first calls create only one thread. getLooper blocks until the started thread's
 * looper exists.
 */
package com.nornedex.infomation.moduel.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * 这个类的工作就是提供一个后台线程的Hanlder让需要运行耗时代码的类扔到这里进行运行
 */
public class BackgroundThread extends HandlerThread {

    private static Handler handler;
    private static BackgroundThread instance;

    public BackgroundThread() {
        super("BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    private static void ensureThreadStarted() {
        if (instance == null) {
            instance = new BackgroundThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    public static Handler getHandler() {
        synchronized (BackgroundThread.class) {
            ensureThreadStarted();
            return handler;
        }
    }
}
