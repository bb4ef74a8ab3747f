package com.jalmelio.account.entity.type;

/**
 * 验证码使用的情景
 */
public enum ScenesType {
    /**
     * TYPE_OTHER covers verification codes for any scene not listed here.
     */
    TYPE_REGISTER,//注册时的验证码
    TYPE_BIND,//绑定时的验证码
    TYPE_RESET_PASSWORD,//重置密码的验证码
    TYPE_OTHER,//其他验证码
}
