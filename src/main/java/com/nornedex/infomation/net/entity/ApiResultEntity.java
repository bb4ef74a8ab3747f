/*
 * Wraps one response: a code, a message and a typed data payload.
 */
package com.nornedex.infomation.net.entity;

public class ApiResultEntity<T> {
    public int code;
    public String message;
    public T data;
}
