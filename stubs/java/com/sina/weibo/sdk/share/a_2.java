package com.sina.weibo.sdk.share;

/**
 * Stand-in for the Sina Weibo SDK's share callback (WbShareCallback, obfuscated share.a), which
 * isn't served: the same role as WbShareListener, under the name ShareActivity uses.
 */
public interface a_2 extends WbShareListener {
}
