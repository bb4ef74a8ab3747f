/*
 * Describes one vote option of a post: its position, its text, and an optional image given by id,
 * URL, size and MIME type.
 */
package com.nornedex.infomation.activity.beans;

import java.io.Serializable;

public class PublishVoteBean implements Serializable
{

    public String order; //第几个
    public String title; //text
    public String id;
    public String url;

    public int width;
    public int height;
    public String mime;
    /**
     * Whether the option's image has been uploaded; toString leaves this flag out.
     */
    public boolean upload;


    @Override
    public String toString()
    {
        return "PublishVoteBean{" +
            "order='" + order + '\'' +
            ", title='" + title + '\'' +
            ", id='" + id + '\'' +
            ", url='" + url + '\'' +
            ", width=" + width +
            ", height=" + height +
            ", mime='" + mime + '\'' +
            '}';
    }
}
