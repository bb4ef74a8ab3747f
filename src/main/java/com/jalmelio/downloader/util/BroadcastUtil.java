package com.jalmelio.downloader.util;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.downloader.FileEntity;

/**
 * State broadcasts of AD_BROADCAST downloads, which have no Callback. They use the action and the
 * "itemdata" extra of the progress broadcast FileDownloader sends, and stay inside the app.
 */
public class BroadcastUtil {

    private static final String ACTION_TASK_STATE = "com.jalmelio.http.download.task.state";
    private static final String EXTRA_ENTITY = "itemdata";
    private static final String EXTRA_MESSAGE = "filedownloadmessage";

    /**
     * Sends the entity (its fileState tells the state) and, when given, a message such as a failure
     * reason. Either may be null.
     */
    public static void sendFileBroadcast(Context context, String message, FileEntity entity) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_TASK_STATE);
        intent.setPackage(context.getPackageName());
        if (entity != null) {
            intent.putExtra(EXTRA_ENTITY, entity);
        }
        if (message != null) {
            intent.putExtra(EXTRA_MESSAGE, message);
        }
        context.sendBroadcast(intent);
    }
}
