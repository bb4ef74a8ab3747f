package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's IUiListener (obfuscated tauth.b), which isn't served: the same
 * role as UiListener, under the name ShareActivity uses.
 */
public interface b_2 {

    void onComplete(Object response);

    void onError(d_2 error);

    void onCancel();
}
