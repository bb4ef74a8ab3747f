/*
 * Typed callback pair: success delivers a result; failure delivers an error message.
 */
package com.jalmelio.account.listener;

/**
 * 登录、注册、绑定等操作的响应的Listener，包括成功和失败。
 */
public interface AccountListener<T> {
    void onSuccess(T result);
    void onFail(String error);
}
