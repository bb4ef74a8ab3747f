package com.nornedex.infomation.activity.beans;

import java.io.Serializable;

/**
 * A banner or recommended icon of the discover page: image url, name and the in-app uri it opens.
 */
public class TopicBannerBean implements Serializable {

    private String img;
    private String name;
    private String uri;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }
}
