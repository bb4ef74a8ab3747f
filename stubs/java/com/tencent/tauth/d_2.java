package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's UiError (obfuscated tauth.d), which isn't served: the same error
 * under the name ShareActivity uses, which reads its code as a.
 */
public class d_2 extends UiError {

    /** errorCode */
    public int a;

    public d_2(int errorCode, String errorMessage, String errorDetail) {
        super(errorCode, errorMessage, errorDetail);
        this.a = errorCode;
    }
}
