/*
 * Runs an AsyncCallback on an AsyncTask. onPreExecute and the result hooks run on the UI thread,
 * and loadInBackground runs on a worker thread. The loaded value passes between them through the
 * task's result field.
 */
package com.nornedex.infomation.utils;

import android.os.AsyncTask;

public class AsyncRunner {
    /**
     * 用AsyncTask在后台加载数据，结果非空时回调onSuccess，否则回调onEmpty
     */
    public static <T> void execute(final AsyncCallback<T> callback) {
        AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void,Void,Boolean>() {
            // Written by doInBackground and read in onPostExecute, so a null from loadInBackground
            // is what selects onEmpty.
            T result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callback.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                result = callback.loadInBackground();
                // Always true; the outcome is decided by result, not by this flag.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                deliverResult(success);
            }

            @Override
            protected void onCancelled() {
                // A cancelled task never reaches onPostExecute, so this is the only hook the
                // callback gets in that case.
                callback.onEmpty();
            }

            protected void deliverResult(Boolean success) {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onEmpty();
                }
            }
        };
        task.execute();
    }
}
