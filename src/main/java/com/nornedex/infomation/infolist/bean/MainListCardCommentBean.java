/*
 * Serializable holder of a comment's text, avatar string and a boolean status.
 */
package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;

public class MainListCardCommentBean implements Serializable{
    public String text;
    public String avatar;
    public boolean status;
}
