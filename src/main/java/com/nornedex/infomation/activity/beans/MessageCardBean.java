package com.nornedex.infomation.activity.beans;

/**
 * Placeholder card of a comment list (card type 4): loading, empty or network error. icon is a
 * drawable resource id; tagFlag 1 = empty, 2 = network error (tap reloads), other = loading; size is
 * the height the card should fill, in px. Not the inbox message of user.entity.MessageCardBean.
 */
public class MessageCardBean extends CardBean {

    private String title;
    private int icon;
    private int size;
    private int tagFlag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTagFlag() {
        return tagFlag;
    }

    public void setTagFlag(int tagFlag) {
        this.tagFlag = tagFlag;
    }
}
