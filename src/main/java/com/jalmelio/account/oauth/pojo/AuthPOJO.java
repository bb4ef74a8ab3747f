/*
 * Holds the result of authorizing against one platform: return code, success flag, message and
 * token, with the platform set at construction.
 */
package com.jalmelio.account.oauth.pojo;

/**
 * 授权POJO
 *
 */
public class AuthPOJO {
    
    // 返回码
    public String code;
    // 授权的目标站点
    public String platform;
    //是否成功
    public boolean isSuccess;
    // 返回信息
    public String message;
    // 授权的Token
    public String token;
    
    public AuthPOJO(String platform){
        this.platform=platform;
    }
    
    
}
