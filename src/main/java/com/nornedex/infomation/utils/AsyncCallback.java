/*
 * Callback contract for AsyncRunner: loadInBackground supplies the result, and the other hooks do
 * nothing unless overridden.
 */
package com.nornedex.infomation.utils;

public abstract class AsyncCallback<T> {
    public void onPreExecute() {}
    public abstract T loadInBackground();
    public void onSuccess(T t) {}
    public void onEmpty() {}
}
