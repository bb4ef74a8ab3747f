package com.nornedex.infomation.activity.views;

public interface OnProgressListener{
    /**
     * position identifies the item. percentDecimal carries its progress as a float.
     */
    void onProgress(int position, float percentDecimal);
}
