package com.jalmelio.account.entity.type;

/**
 * 注册渠道
 */
public enum RegisterType {
    /**
     * THIRDPARTY covers all platforms; the login operation type tells which.
     */
    PHONE_NUMBER,//手机
    NAME_PASSWORD,//用户名密码
    THIRDPARTY//第三方，同登录操作类型
}
