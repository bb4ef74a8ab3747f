package com.jalmelio.account.api;

import rx.Subscriber;

/**
 * API回调类，处理错误信息
 */
public abstract class MxSubscriber<T> extends Subscriber<T> {

    /**
     * Wraps every error, so subclasses only see ApiException. An upstream ApiException is wrapped
     * again, its code becomes 0, and only the message is kept.
     */
    @Override
    public void onError(Throwable e) {
        onError(new ApiException(e));
    }

    protected abstract void onError(ApiException error);
}
