package com.nornedex.infomation.activity.beans;

import java.io.Serializable;

/**
 * The header of a topic list page (top_bg): its title text and background image url.
 */
public class TopBgBean implements Serializable {

    private String text;
    private String images;

    public String getText() {
        return text;
    }

    public String getImages() {
        return images;
    }
}
