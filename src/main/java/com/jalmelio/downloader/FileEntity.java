/*
 * Holds one download record: where the file comes from (url, retryUrl), where it is saved
 * (targetFolder, name, extension), its progress (downloadSize, totalSize, fileState), notification
 * settings and tracking strings. Each field with an OrmLite @DatabaseField annotation is a column
 * of the named table row, and the four enum fields are stored as their constant names. The
 * Parcelable methods let a record travel in Intent extras and across the AIDL service:
 * writeToParcel writes the fields in a fixed order, and both the Parcel constructor and
 * readFromParcel read them back in that same order. json has no annotation and is not written to
 * the parcel, so it survives neither storage nor parcelling.
 */
package com.jalmelio.downloader;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.entity.Priority;

import java.util.Arrays;
import java.util.List;

public class FileEntity implements Parcelable {

    /**
     * Primary key of the table (id = true); the client's queue also matches tasks by comparing
     * this string, so one id should mean one download.
     */
    @DatabaseField(columnName = "id", id = true)
    public String id;

    @DatabaseField(columnName = "ad_place_id")
    public String adPlaceId;

    @DatabaseField(columnName = "url")
    public String url;

    @DatabaseField(columnName = "notification_id")
    public long notification_id;

    @DatabaseField(columnName = "extension")
    public String extension;


    /**
     * Parses the argument, not a field, splitting on commas: "a,b" gives [a, b], and trailing
     * empty pieces are dropped by String.split. The list is backed by the split array, so it is
     * fixed-size, and a null argument throws NullPointerException.
     */
    public List<String> getDownAndInstallTrackingList(String installTrackingList) {
        return Arrays.asList(installTrackingList.split(","));
    }

    @DatabaseField(columnName = "name")
    public String name;

    /**
     * IntentActivity builds the finished file's path inside this folder, so it must match where
     * the file is really written.
     */
    @DatabaseField(columnName = "target_folder")
    public String targetFolder = Constants.JALMELIO_DOWNLOAD_FOLDER_COMMON_FILE;

    @DatabaseField(columnName = "notification_title")
    public String notification_title;

    /**
     * Stored by constant name (ENUM_TO_STRING), so renaming a NotificationType constant leaves
     * saved rows and parcels unreadable by valueOf.
     */
    @DatabaseField(columnName = "notification_type", dataType = DataType.ENUM_TO_STRING)
    public NotificationType notificationType = NotificationType.NO;

    @DatabaseField(columnName = "notification_icon_id")
    public int notification_icon_id;

    @DatabaseField(columnName = "create_time" )
    public long createRecordTime;

    @DatabaseField(columnName = "auto_open" )
    public boolean autoOpen = false;

    @DatabaseField(columnName = "total_size" )
    public long totalSize;

    @DatabaseField(columnName = "cover_download" )
    public boolean coverDownload = false;

    @DatabaseField(columnName = "icon_url")
    public String iconUrl;

    @DatabaseField(columnName = "need_Toast")
    public boolean needToast;

    @DatabaseField(columnName = "package_name")
    public String packageName;

    @DatabaseField(columnName = "download_size")
    public long downloadSize;

    /**
     * IntentActivity sets this to STATE_DOWNLOADING before restarting a download, and
     * startDownload sets STATE_FAIL when the parameter check fails.
     */
    @DatabaseField(columnName = "file_state", dataType = DataType.ENUM_TO_STRING)
    public FileState fileState = FileState.STATE_UNKNOW;

    @DatabaseField(columnName = "retry_url")
    public String retryUrl;

    @DatabaseField(columnName = "down_type", dataType = DataType.ENUM_TO_STRING)
    public DownType downType = DownType.OTHER;

    @DatabaseField(columnName = "priority", dataType = DataType.ENUM_TO_STRING)
    public Priority priority = Priority.NORMAL;

    @DatabaseField(columnName = "down_tracking")
    public String downTracking;

    @DatabaseField(columnName = "install_tracking")
    public String installTracking;

    @DatabaseField(columnName = "report_json")
    public String stringReportJson;

    @DatabaseField(columnName = "report_method")
    public String reportMethod = "get";

    public String json;

    public FileEntity() {

    }

    /**
     * Must read in exactly the order writeToParcel writes; adding or moving a field in one but not
     * the other shifts every later read onto the wrong bytes. Enum fields are restored with
     * valueOf on the written name.
     */
    protected FileEntity(Parcel in) {
        id = in.readString();
        url = in.readString();
        name = in.readString();
        targetFolder = in.readString();
        notification_title = in.readString();
        notificationType = NotificationType.valueOf(in.readString());
        notification_id = in.readLong();
        // Booleans travel as a single byte, 1 for true and 0 for false.
        autoOpen = in.readByte() != 0;
        totalSize = in.readLong();
        coverDownload = in.readByte() != 0;
        iconUrl = in.readString();
        packageName = in.readString();
        downloadSize = in.readLong();
        fileState = FileState.valueOf(in.readString());
        extension = in.readString();
        downType = DownType.valueOf(in.readString());
        priority = Priority.valueOf(in.readString());
        createRecordTime = in.readLong();
        needToast = in.readByte() != 0;
        adPlaceId = in.readString();
        downTracking = in.readString();
        installTracking = in.readString();
        stringReportJson = in.readString();
        reportMethod = in.readString();
        retryUrl = in.readString();
        notification_icon_id = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(targetFolder);
        dest.writeString(notification_title);
        // Enums are written with name(), so notificationType, fileState, downType and priority
        // must be non-null here or this throws NullPointerException.
        dest.writeString(notificationType.name());
        dest.writeLong(notification_id);
        dest.writeByte((byte) (autoOpen ? 1 : 0));
        dest.writeLong(totalSize);
        dest.writeByte((byte) (coverDownload ? 1 : 0));
        dest.writeString(iconUrl);
        dest.writeString(packageName);
        dest.writeLong(downloadSize);
        dest.writeString(fileState.name());
        dest.writeString(extension);
        dest.writeString(downType.name());
        dest.writeString(priority.name());
        dest.writeLong(createRecordTime);
        dest.writeByte((byte) (needToast ? 1 : 0));
        dest.writeString(adPlaceId);
        dest.writeString(downTracking);
        dest.writeString(installTracking);
        dest.writeString(stringReportJson);
        dest.writeString(reportMethod);
        dest.writeString(retryUrl);
        dest.writeInt(notification_icon_id);
    }

    /**
     * Android uses this to rebuild entities from a Parcel, as in bundle.getParcelable("data") in
     * IntentActivity.
     */
    public static final Creator<FileEntity> CREATOR = new Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel in) {
            return new FileEntity(in);
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };

    /**
     * Fills an existing object rather than creating one; keep it in step with the constructor and
     * writeToParcel field by field.
     */
    public void readFromParcel(Parcel in) {
        id = in.readString();
        url = in.readString();
        name = in.readString();
        targetFolder = in.readString();
        notification_title = in.readString();
        notificationType = NotificationType.valueOf(in.readString());
        notification_id = in.readLong();
        autoOpen = in.readByte() != 0;
        totalSize = in.readLong();
        coverDownload = in.readByte() != 0;
        iconUrl = in.readString();
        packageName = in.readString();
        downloadSize = in.readLong();
        fileState = FileState.valueOf(in.readString());
        extension = in.readString();
        downType = DownType.valueOf(in.readString());
        priority = Priority.valueOf(in.readString());
        createRecordTime = in.readLong();
        needToast = in.readByte() != 0;
        adPlaceId = in.readString();
        downTracking = in.readString();
        installTracking = in.readString();
        stringReportJson = in.readString();
        reportMethod = in.readString();
        retryUrl = in.readString();
        notification_icon_id = in.readInt();
    }

}
