package com.jalmelio.account;

/**
 * 账号 SDK 的常量: 账号服务地址, 上报的包名, 以及第三方平台的 app id。
 */
public class Constants {

    /**
     * 账号服务的地址, api.ApiRequest 的 Retrofit 以它为 baseUrl。
     */
    public static final String BASE_URL = "http://account.newsapp.example/";

    /**
     * 每个请求的 "package" 参数 (api.ApiInterceptor 添加): 宿主应用的包名。
     */
    public static final String PACKAGE_NAME = "com.nornedex.infomation";

    /**
     * The platforms' app ids are not in the tree: placeholders, as the app's own QQ and WeChat
     * code uses.
     */
    public static final String QQ_APPID = "YOUR_QQ_APP_ID";

    public static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";

    /**
     * QQ 登录申请的授权范围。
     */
    public static final String QQ_SCOPE_USER_INFO = "get_user_info";
}
