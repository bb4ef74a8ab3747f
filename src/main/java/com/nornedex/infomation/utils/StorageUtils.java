/*
 * Wraps Environment calls for the primary external storage state and root directory, turning a
 * null directory into a null path.
 */
package com.nornedex.infomation.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtils {
    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public static boolean isExternalStorageMounted() {
        // Only the exact mounted state counts; a read-only mount reports a different state and
        // gives false.
        return getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 获取sdcard根目录的路径。
     *
     * @return sdcard根目录的路径
     */
    public static String getExternalStoragePath() {
        File sdcardDir = getExternalStorageDir();
        return sdcardDir != null ? sdcardDir.getPath() : null;
    }

    /**
     * 获取sdcard根目录的绝对路径。
     *
     * @return sdcard根目录的绝对路径
     */
    public static String getExternalStorageAbsolutePath() {
        File sdcardDir = getExternalStorageDir();
        // Unlike getPath, resolves a relative path against the current directory.
        return sdcardDir != null ? sdcardDir.getAbsolutePath() : null;
    }
}
