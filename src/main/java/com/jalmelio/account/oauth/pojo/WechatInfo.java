/*
 * Holds a WeChat callback result: code, type, success flag and error message.
 */
package com.jalmelio.account.oauth.pojo;

/**
 * 微信回调结果的信息封装类
 *
 */
public class WechatInfo {
    
    public String code,type;
    public boolean isSuccess;
    public String errorMsg;
    
}
