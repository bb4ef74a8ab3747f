package com.nornedex.infomation.activity.beans;

import java.io.Serializable;

/**
 * The picture attached to a comment or reply: type ("images"), preview url and origin (full size)
 * url.
 */
public class MediaTypeBean implements Serializable {

    private String type;
    private String preview;
    private String origin;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
