package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's TextObject, which isn't served: the text of a share.
 */
public class TextObject {

    public String text;
    public String title;
    public String actionUrl;
}
