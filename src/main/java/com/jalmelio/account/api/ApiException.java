/*
 * Wraps a failed API call as an unchecked exception with a numeric code and message. Zero and the
 * negative constants name local failure kinds, while server codes come in through the two-argument
 * constructor.
 */
package com.jalmelio.account.api;

import android.content.Context;
import android.text.TextUtils;

public class ApiException extends RuntimeException {

	/**
	 * 未知错误
	 */
	public static final int UNKNOWN = 0;
	/**
	 * 无网络
	 */
	public static final int NOT_NET = -1;
	/**
	 * 请求超时
	 */
	public static final int TIMEOUT = -2;
	/**
	 * SSL证书验证失败
	 */
	public static final int SSL_ERROR = -3;
	/**
	 * API网络请求失败
	 */
	public static final int NET_ERROR = -4;
	/**
	 * JSON解析错误
	 */
	public static final int JSON_ERROR = -5;
	/**
	 * 权限错误
	 */
	public static final int PERMISSION = -6;
	
	private int code;
	
	private String message;
	
	// 是否需要切换ip
	public boolean isNeedChangeIP = false;

	/**
	 * Keeps only the cause's message, and code stays 0, the UNKNOWN value.
	 */
	public ApiException(Throwable throwable){
		this.message = throwable.getMessage();
	}
	
	public ApiException(Throwable throwable,  Context context){
		this.message = throwable.getMessage();
	}
	
	public ApiException(int errorCode, String message) {
		super(message);
		this.code=errorCode;
		this.message = message;
	}

	public int getCode() {
		return code;
	}
	
	/**
	 * Returns the stored message first, and falls back to the superclass message when it is null
	 * or empty.
	 */
	@Override
    public String getMessage() {
        if (TextUtils.isEmpty(message)) {
            return super.getMessage();
        }
        return message;
    }
}
