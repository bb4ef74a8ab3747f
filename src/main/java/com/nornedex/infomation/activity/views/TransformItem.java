/*
 * Holds one transform step: an index, a Direction and a float factor, plus an optional View. Only
 * the first three travel through a Parcel, in the order index, direction name, factor. A restored
 * item therefore has a null view until setView is called.
 */
package com.nornedex.infomation.activity.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * 变化信息对象
 */
public final class TransformItem implements Parcelable {

    private int index;

    private Direction transformType;

    private float factor;

    /**
     * Not written to the Parcel, so the view is never carried across parceling.
     */
    private View view;

    public static TransformItem create(int index, Direction direction, float trans) {
        return new TransformItem(index, direction, trans);
    }

    private TransformItem(int index, Direction direction, float trans) {
        this.index = index;
        this.transformType = direction;
        this.factor = trans;
    }

    int getIndex() {
        return index;
    }

    Direction getTransformType() {
        return transformType;
    }

    float getFactor() {
        return factor;
    }

    View getView() {
        return view;
    }

    void setView(View view) {
        this.view = view;
    }

    /**
     * Reads in the same order writeToParcel writes. Direction.valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    protected TransformItem(Parcel in) {
        index = in.readInt();
        transformType = Direction.valueOf(in.readString());
        factor = in.readFloat();
    }

    public static final Creator<TransformItem> CREATOR = new Creator<TransformItem>() {
        @Override
        public TransformItem createFromParcel(Parcel in) {
            return new TransformItem(in);
        }

        @Override
        public TransformItem[] newArray(int size) {
            return new TransformItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        // The direction is stored by name, which requires a non-null transformType.
        dest.writeString(transformType.name());
        dest.writeFloat(factor);
    }
}
