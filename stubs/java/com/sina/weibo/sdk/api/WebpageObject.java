package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK's WebpageObject, which isn't served: a shared web page.
 */
public class WebpageObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;
}
