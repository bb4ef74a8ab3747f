package com.jalmelio.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Progress callback of one download, handed to the service through {@link IService}. The service
 * runs in the client's process, so the service calls these methods directly on the object the
 * client passed, on the thread of the event (the downloader's thread for onStart, onProgress and
 * the end states).
 */
public interface Callback extends IInterface {

    void onPending() throws RemoteException;

    void onStart() throws RemoteException;

    void onProgress(long downSize, long totalSize) throws RemoteException;

    void onPause() throws RemoteException;

    void onStop() throws RemoteException;

    void onSuccess() throws RemoteException;

    void onFail(String message) throws RemoteException;

    void onData(FileEntity fileEntity) throws RemoteException;

    /**
     * Base class of callback implementations: a local Binder carrying the callback.
     */
    abstract class Stub extends Binder implements Callback {
        private static final String DESCRIPTOR = "com.jalmelio.downloader.Callback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
