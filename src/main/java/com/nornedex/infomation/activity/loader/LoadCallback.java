/*
 * Callback a loader calls when a load starts, then for each result or failure.
 */
package com.nornedex.infomation.activity.loader;

public interface LoadCallback<T> {
    void onLoadStart();
    void onSuccess(T data);
    void onError(Throwable e);
}
