package com.nornedex.infomation.net.api;

import rx.Subscriber;

/**
 * The app's subscriber for API results. Callers implement onNext, onError and onCompleted; an
 * answer whose code is not 200 reaches onError as an ApiException (see ApiRequest).
 */
public abstract class ResultSubscriber<T> extends Subscriber<T> {
}
