/*
 * Holds a response code and message; code stays -1 unless set.
 */
package com.nornedex.infomation.net.entity;

public class ApiResultCodeEntity {
    public int code = -1;
    public String message;
}
