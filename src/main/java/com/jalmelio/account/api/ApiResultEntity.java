package com.jalmelio.account.api;

/**
 * Response envelope. ApiDefaultMapFunc treats code 200 as success and turns anything else into an
 * ApiException.
 */
public class ApiResultEntity<T> {
	// 返回码
	public int code;
	// 信息
	public String message;
	// 返回数据
	public T data;
}
