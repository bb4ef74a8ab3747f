package com.jalmelio.account.api;

import rx.Subscriber;

/**
 * API回调类，处理错误信息
 */
public abstract class MxSubscriber<T> extends Subscriber<T> {

    /**
     * Wraps every error, so subclasses only see ApiException. An upstream ApiException is passed
     * on as it is, keeping its code and message.
     */
    @Override
    public void onError(Throwable e) {
        onError(e instanceof ApiException ? (ApiException) e : new ApiException(e));
    }

    protected abstract void onError(ApiException error);
}
