/*
 * Photo picker options carried inside an Intent through Parcelable; writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order.
 */
package com.nornedex.infomation.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:从外部传入的配置项转为model，通过intent带入
 */
public class PickerPhotoPOJO implements Parcelable {


    public int type;
    public int maxSelectNum;
    public boolean isMultiMode;      //default false
    public boolean isShowCamera;     //default false
    public boolean enablePreview;    //default false
    public boolean enableCrop;       //default false
    public int requestCode;
    /**
     * The 1:1 aspect and 100 compression defaults hold only for the no-arg constructor; the Parcel
     * constructor overwrites them with the values sent.
     */
    public int aspectX = 1;              // default 1
    public int aspectY = 1;              //default 1
    public int compressRatio = 100;  //default 100

    public PickerPhotoPOJO() {
    }

    /**
     * Reads in the exact order writeToParcel writes: maxSelectNum first and type last, even though
     * type is declared first. A new field must go at the same position in both methods, or every
     * later field is read shifted.
     */
    protected PickerPhotoPOJO(Parcel in) {
        maxSelectNum = in.readInt();
        // Each boolean travels as one byte written as 1 or 0; any non-zero byte reads back as
        // true.
        isMultiMode = in.readByte() != 0;
        isShowCamera = in.readByte() != 0;
        enablePreview = in.readByte() != 0;
        enableCrop = in.readByte() != 0;
        requestCode = in.readInt();
        aspectX = in.readInt();
        aspectY = in.readInt();
        compressRatio = in.readInt();
        type = in.readInt();
    }

    /**
     * Static CREATOR that Android uses to rebuild instances from a Parcel and to allocate arrays
     * of them.
     */
    public static final Creator<PickerPhotoPOJO> CREATOR = new Creator<PickerPhotoPOJO>() {
        @Override
        public PickerPhotoPOJO createFromParcel(Parcel in) {
            return new PickerPhotoPOJO(in);
        }

        @Override
        public PickerPhotoPOJO[] newArray(int size) {
            return new PickerPhotoPOJO[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxSelectNum);
        dest.writeByte((byte) (isMultiMode ? 1 : 0));
        dest.writeByte((byte) (isShowCamera ? 1 : 0));
        dest.writeByte((byte) (enablePreview ? 1 : 0));
        dest.writeByte((byte) (enableCrop ? 1 : 0));
        dest.writeInt(requestCode);
        dest.writeInt(aspectX);
        dest.writeInt(aspectY);
        dest.writeInt(compressRatio);
        dest.writeInt(type);
    }
}
