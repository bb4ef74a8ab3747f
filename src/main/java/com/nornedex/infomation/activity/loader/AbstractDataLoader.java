/*
 * Base for loaders that turn a subclass-built rx Observable into LoadCallback calls. load reports
 * onLoadStart, gets the stream from createObservable and passes it to subscribe. subscribe first
 * cancels any earlier subscription, so only the latest request delivers results. A non-null item
 * refreshes meta when it is an IData and then goes to onSuccess; a null item or a stream error
 * goes to onError. release cancels the subscription and drops the callback.
 */
package com.nornedex.infomation.activity.loader;

import com.nornedex.infomation.activity.beans.IData;
import com.nornedex.infomation.infolist.bean.MetaBean;

import rx.Subscriber;

public abstract class AbstractDataLoader<T> {

    /**
     * The one live subscription. Each subscribe replaces it and unsubscribe clears it.
     */
    Subscriber subscription;
    LoadCallback<T> callback;
    /**
     * Paging data from the latest IData result, which subclasses read in hasMore. It is null until
     * the first such result arrives.
     */
    protected MetaBean meta;

    public void setCallback(LoadCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * onLoadStart fires even when createObservable returns null, in which case no result or error
     * follows.
     */
    public void load(Object ... params) {
        if (callback != null) {
            callback.onLoadStart();
        }
        rx.Observable o = createObservable(params);
        if (o != null)
            subscribe(o);
    }

    protected void subscribe(rx.Observable o) {
        unsubscribe();
        subscription = new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onNext(T data) {
                // A null item is reported as an error rather than a result.
                if (data == null) {
                    if (callback != null) {
                        callback.onError(new NullPointerException("result is null"));
                    }
                } else {
                    if (data instanceof IData) {
                        IData d = (IData) data;
                        meta = d.getMeta();
                    }
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }
            }
        };
        o.subscribe(subscription);
    }

    /**
     * Exceptions from cancelling are swallowed, so this can be called at any time, even twice.
     */
    public void unsubscribe() {
        try {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            subscription = null;
        } catch (Exception e) {
        }
    }

    /**
     * After release, results from any request are dropped until setCallback is called again.
     */
    public void release() {
        unsubscribe();
        callback = null;
    }

    protected abstract rx.Observable createObservable(Object ...params);
}
