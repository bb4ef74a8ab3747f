package com.nornedex.infomation.activity.beans;

import java.io.Serializable;

/**
 * A topic class of the discover page (v2/medium/main): its id, name and banner image. Travels in
 * fragment arguments.
 */
public class TopicClassBean implements Serializable {

    private String id;
    private String cateName;
    private String img;

    public String getId() {
        return id;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
