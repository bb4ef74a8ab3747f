/*
 * Lists what an account is bound to: whether a password is set, plus the phone number, email and
 * each third-party identifier.
 */
package com.jalmelio.account.pojo;

/**
 * 账户绑定信息实体
 *
 */
public class AccountInfoPOJO {
    
    public boolean has_password;
    public String phonenum;
    public String email;
    public String qq;
    public String wechat;
    public String weibo;
    public String xiaomi;
    
    /**
     * Prints every field, with strings in single quotes; a null string shows as 'null' inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "AccountInfoPOJO{" +
                "has_password=" + has_password +
                ", phonenum='" + phonenum + '\'' +
                ", email='" + email + '\'' +
                ", qq='" + qq + '\'' +
                ", wechat='" + wechat + '\'' +
                ", weibo='" + weibo + '\'' +
                ", xiaomi='" + xiaomi + '\'' +
                '}';
    }
}
