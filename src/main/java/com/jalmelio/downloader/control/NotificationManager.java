/*
 * Builds and posts the notifications of a download through the platform notification service. The
 * constructor looks up that service and, on Android O and newer, creates the low-importance
 * channel that newBuilder puts every notification on. Both show methods build through newBuilder,
 * attach a PendingIntent from newIntent and post under getNotifyId. Since the id is the same for a
 * given entity, the end-state notification replaces the progress one.
 */
package com.jalmelio.downloader.control;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.IntentActivity;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;

/**
 * Notifications of a download: a progress notification while it runs and one for its end state.
 * Entities with NotificationType.NO get none. A tap opens IntentActivity with the "tag" and "data"
 * extras it reads: "download_complete" installs or opens the file, "download_pause" and
 * "download_fail" start the download again.
 */
public class NotificationManager {

    /**
     * Shared by the channel created in the constructor and by each builder in newBuilder.
     */
    private static final String CHANNEL_ID = "jalmelio_download";

    private final Context mContext;
    private final android.app.NotificationManager mManager;

    public NotificationManager(Context context) {
        // The application context keeps this object from holding an Activity; the builders and
        // PendingIntents are made with it.
        mContext = context.getApplicationContext();
        mManager = (android.app.NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from O on; creating one again with the same id on each construction
        // is allowed by the platform.
        if (mManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    android.app.NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Shows or updates the ongoing progress notification (PROGRESS entities only).
     */
    public void showNotification(FileEntity entity) {
        // Without the service nothing can be posted; entities of any other type get no progress
        // notification.
        if (mManager == null || entity == null
                || entity.notificationType != NotificationType.PROGRESS) {
            return;
        }
        // Multiplying before dividing keeps integer division from dropping to 0, e.g. 2,500 of
        // 10,000 bytes gives 250,000 / 10,000 = 25; a total of 0 or less shows 0.
        int progress = entity.totalSize > 0
                ? (int) (100 * entity.downloadSize / entity.totalSize) : 0;
        // Only-alert-once keeps the frequent updates under one id from alerting again, and ongoing
        // keeps the user from swiping it away mid-download.
        NotificationCompat.Builder builder = newBuilder(entity,
                android.R.drawable.stat_sys_download)
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(newIntent(entity, "download_progress"));
        // Same id as in showNotify, so the end state replaces this notification.
        mManager.notify(getNotifyId(entity), builder.build());
    }

    /**
     * Replaces the progress notification with the end state and its message, e.g. "下载完成".
     */
    public void showNotify(FileEntity entity, String message) {
        // Unlike showNotification, every type other than NO gets an end-state notification.
        if (mManager == null || entity == null
                || entity.notificationType == NotificationType.NO) {
            return;
        }
        NotificationCompat.Builder builder = newBuilder(entity,
                entity.fileState == FileState.STATE_SUCCESS
                        ? android.R.drawable.stat_sys_download_done
                        : android.R.drawable.stat_sys_warning)
                .setContentText(message)
                .setOngoing(false)
                .setAutoCancel(true);
        // States other than these three, such as STATE_CANCEL, get no content intent, so a tap
        // does nothing.
        String tag = null;
        if (entity.fileState == FileState.STATE_SUCCESS) {
            tag = "download_complete";
        } else if (entity.fileState == FileState.STATE_PAUSE) {
            tag = "download_pause";
        } else if (entity.fileState == FileState.STATE_FAIL) {
            tag = "download_fail";
        }
        if (tag != null) {
            builder.setContentIntent(newIntent(entity, tag));
        }
        mManager.notify(getNotifyId(entity), builder.build());
    }

    private NotificationCompat.Builder newBuilder(FileEntity entity, int defaultIcon) {
        // An empty notification_title falls back to the file name, and an icon id of 0 falls back
        // to the platform icon passed in.
        String title = TextUtils.isEmpty(entity.notification_title)
                ? entity.name : entity.notification_title;
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(entity.notification_icon_id != 0
                        ? entity.notification_icon_id : defaultIcon)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis());
    }

    private PendingIntent newIntent(FileEntity entity, String tag) {
        Intent intent = new Intent(mContext, IntentActivity.class);
        // Needed because the activity is started from a notification, outside any Activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tag", tag);
        intent.putExtra("data", entity);
        // With the same request code, the newest intent's extras replace the older ones, so a tap
        // sees the latest tag and entity; Android 12 and newer also demand a mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The notify id as request code gives each download its own PendingIntent.
        return PendingIntent.getActivity(mContext, getNotifyId(entity), intent, flags);
    }

    /**
     * The entity's notification_id, or a number made from its id when it has none.
     */
    private static int getNotifyId(FileEntity entity) {
        if (entity.notification_id != 0) {
            // The cast keeps only the low 32 bits of a larger value.
            return (int) entity.notification_id;
        }
        // Different ids may hash alike and share one notification; every entity without an id uses
        // 0.
        return entity.id == null ? 0 : entity.id.hashCode();
    }
}
