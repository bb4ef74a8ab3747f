/*
 * Holds the update description parsed from the server together with the download settings, and
 * passes them between components as a Parcelable. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them. Any field that is added or moved must change in
 * both places at once, or every later value is read wrongly. Booleans travel as a byte, 1 for true
 * and 0 for false.
 */
package com.nornedex.infomation.moduel.update;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateApkParamBean implements Parcelable {
    private int versionCode;
    private String versionName;
    private String notification;
    private String url;
    private String md5;

    /**
     * 0 means no update, and parseUpdateType sets 1, 2 or 3. UpdateManager raises its force-dialog
     * flags for 2 and 3 and acts on those types in every check mode.
     */
    private int updateType = 0;
    /**
     * UpdateManager tests this string with isFlagEnabled at positions 0, 1 and 2 to choose an
     * installed market.
     */
    private String markets;
    private String extraInfo;

    /**
     * Filled from the "third" key of the update reply.
     */
    private boolean thirdParty = false;

    private String packageName;
    private String targetFolder;
    private int iconResId;
    private String notificationTitle;
    private String progressTitle;
    private boolean silentDownload;
    private int notificationId;
    private String title;

    /**
     * Set by UpdateManager from the check mode it was built with.
     */
    private int priority;

    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reservedText;

    public UpdateApkParamBean() {
    }

    /**
     * Mirrors writeToParcel: the order and the read type must match it field by field.
     */
    public UpdateApkParamBean(Parcel src) {
        versionCode = src.readInt();
        title = src.readString();
        notification = src.readString();
        this.md5 = src.readString();
        this.url = src.readString();
        this.priority = src.readInt();
        this.extraInfo = src.readString();
        this.updateType = src.readInt();
        this.packageName = src.readString();
        this.targetFolder = src.readString();
        this.iconResId = src.readInt();
        this.notificationTitle = src.readString();
        this.progressTitle = src.readString();
        this.notificationId = src.readInt();
        this.reserved1 = src.readString();
        this.reserved2 = src.readString();
        this.reserved3 = src.readString();
        try {
            this.silentDownload = src.readByte() != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.reservedText = src.readString();
        this.versionName = src.readString();
        this.markets = src.readString();
        this.thirdParty = src.readByte() != 0;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    /**
     * Maps manual to 1, force to 2 and force2 to 3, and returns the result. Any other text leaves
     * the current value: "" keeps 0 on a fresh bean, but keeps the earlier type on a bean loaded
     * from preferences. A null value throws.
     */
    public int parseUpdateType(String value) {
        if (value.equals("manual")) {
            updateType = 1;
        } else if (value.equals("force")) {
            updateType = 2;
        } else if (value.equals("force2")) {
            updateType = 3;
        }

        return updateType;
    }

    public boolean isThirdParty() {
        return thirdParty;
    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setProgressTitle(String progressTitle) {
        this.progressTitle = progressTitle;
    }

    public void setSilentDownload(boolean silentDownload) {
        this.silentDownload = silentDownload;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getMarkets() {
        return markets;
    }

    public void setMarkets(String markets) {
        this.markets = markets;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout the Parcel constructor reads back.
        dest.writeInt(versionCode);
        dest.writeString(title);
        dest.writeString(notification);
        dest.writeString(md5);
        dest.writeString(url);
        dest.writeInt(priority);
        dest.writeString(extraInfo);
        dest.writeInt(updateType);
        dest.writeString(packageName);
        dest.writeString(targetFolder);
        dest.writeInt(iconResId);
        dest.writeString(notificationTitle);
        dest.writeString(progressTitle);
        dest.writeInt(notificationId);
        dest.writeString(reserved1);
        dest.writeString(reserved2);
        dest.writeString(reserved3);
        dest.writeByte((byte) (silentDownload ? 1 : 0));
        dest.writeString(reservedText);
        dest.writeString(versionName);
        dest.writeString(markets);
        dest.writeByte((byte) (thirdParty ? 1 : 0));
    }

    /**
     * Required by Parcelable to rebuild instances. newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<UpdateApkParamBean> CREATOR = new Creator<UpdateApkParamBean>() {
        public UpdateApkParamBean createFromParcel(Parcel source) {
            return new UpdateApkParamBean(source);
        }

        public UpdateApkParamBean[] newArray(int size) {
            return new UpdateApkParamBean[size];
        }
    };
}
