package com.sina.weibo.sdk.share;

/**
 * Stand-in for the Sina Weibo SDK's share callback under the name WeiboExecutor uses, which isn't
 * served (ShareActivity names the same role share.a_2).
 */
public interface WbShareListener {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
