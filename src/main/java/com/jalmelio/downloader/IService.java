package com.jalmelio.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface of the bound DownloadService. DownloadService returns a {@link Stub} from onBind and
 * MXDownloadClient turns the IBinder it receives back into this interface with
 * {@link Stub#asInterface(IBinder)}. The binder is local: the service must run in the client's
 * process (no android:process on its manifest entry), and every call is a direct method call.
 */
public interface IService extends IInterface {

    void download(FileEntity entity, Callback callback) throws RemoteException;

    String pauseDownload(String id) throws RemoteException;

    String resumeDownload(String id, Callback callback) throws RemoteException;

    String cancelDownload(String id) throws RemoteException;

    String updateCallback(String id, Callback callback) throws RemoteException;

    void pauseAllTask() throws RemoteException;

    void resumeAllTask() throws RemoteException;

    FileEntity queryById(String id) throws RemoteException;

    /**
     * The Binder the service hands out.
     */
    abstract class Stub extends Binder implements IService {
        private static final String DESCRIPTOR = "com.jalmelio.downloader.IService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service interface attached to the binder, or null for a null binder or one
         * that carries no IService of this process.
         */
        public static IService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IService) {
                return (IService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
