/*
 * Holds a topic banner's image reference in iamge and the URL it points to.
 */
package com.nornedex.infomation.activity.beans;

public class TopicHeadBannerBean
{
    public String iamge;

    public String url;
}
