package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's IUiListener under the name QQExecutor uses, which isn't served
 * (ShareActivity names the same role tauth.b_2).
 */
public interface UiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
