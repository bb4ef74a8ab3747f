/*
 * Describes one image chosen for publishing, with its URL, size and MIME type, and converts it
 * into the ImageBean shape.
 */
package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.ImageBean;

import java.io.Serializable;

public class PublishImageBean implements Serializable
{
    public String id;
    public String url;


    public int width;
    public int height;
    public String mime;

    public PublishImageBean(String url)
    {
        this.url = url;
    }

    @Override
    public String toString()
    {
        return "PublishImageBean{" +
            "id='" + id + '\'' +
            ", url='" + url + '\'' +
            ", width=" + width +
            ", height=" + height +
            ", mime='" + mime + '\'' +
            '}';
    }

    /**
     * Copies the URL into both the top-level and large URL, and copies size and MIME into info; id
     * is not carried over. ImageBean's large and info objects must already exist, since their
     * fields are written directly.
     */
    public ImageBean format()
    {
        ImageBean b = new ImageBean();
        b.url = url;
        b.large.url = url;
        b.info.mime = mime;
        b.info.width = width;
        b.info.height = height;
        return b;
    }
}
