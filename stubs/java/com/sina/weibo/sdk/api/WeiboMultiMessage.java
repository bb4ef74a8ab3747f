package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's WeiboMultiMessage, which isn't served: what one share sends.
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public WebpageObject mediaObject;
    public ImageObject imageObject;
}
