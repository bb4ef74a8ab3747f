package com.nornedex.infomation.activity.beans;

/**
 * Section title card (card type 0), such as the "最新评论" divider in the comment list.
 */
public class LineCardBean extends CardBean {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
