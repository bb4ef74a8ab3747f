/*
 * Shows short toasts through the application context and keeps one toast, so a new message cancels
 * the one still on screen instead of queueing after it.
 */
package com.nornedex.infomation.utils;

import android.widget.Toast;

import com.nornedex.infomation.application.MyApplication;

public class ToastUtils {
    private static Toast toast;

    public static void showToast(String msg){
        if(toast != null){
            // Toast.makeText must run on a thread with a Looper, normally the main thread.
            toast.cancel();
            toast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        }else{
            toast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
