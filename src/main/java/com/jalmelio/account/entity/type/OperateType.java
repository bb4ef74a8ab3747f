package com.jalmelio.account.entity.type;

/**
 * 操作类型，包括登录、分享、绑定
 */
public enum  OperateType {
    /**
     * Grouped as logins, shares, then bindings; reordering changes ordinal values.
     */
    LOGIN_JALMELIO_ACCOUNT,//moxiu账号登录

    LOGIN_QQ,//QQ登录
    LOGIN_WECHAT,//微信登录
    LOGIN_WEIBO,//微博登录
    LOGIN_XIAOMI,//小米登录



    SHARE_QQ_FRIEND,//QQ好友分享
    SHARE_QQ_ZONE,//QQ空间分享
    SHARE_WECHAT_FRIEND,//微信好友分享
    SHARE_WECHAT_MOMENTS,//微信朋友圈分享
    SHARE_WEIBO,//微博分享


    BIND_QQ,//绑定QQ
    BIND_WECHAT,//绑定微信
    BIND_WEIBO,//绑定微博
}
