/*
 * Read-only holder for a reply thread's head comment: every field is private and has a getter but
 * no setter. Its fields mirror CommentBean's, but it is not a CardBean, so it is not itself a
 * card.
 */
package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.CountBean;

import java.io.Serializable;
import java.util.List;

/**
 * The head comment of a reply thread (api/comment/detail), with the page of replies in list.
 */
public class SubCommentHeadBean implements Serializable {

    private String id;
    private String text;
    private String ctime;
    private UserBean user;
    private MediaTypeBean media;
    private CountBean count;
    /**
     * Exposed as getIsLike, unlike CommentBean's getLike.
     */
    private int isLike;
    /**
     * Holds the same nested reply type that CommentBean uses; these extend CardBean and can
     * therefore be shown as cards.
     */
    private List<CommentBean.SubCommentBean> list;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getCtime() {
        return ctime;
    }

    public UserBean getUser() {
        return user;
    }

    public MediaTypeBean getMedia() {
        return media;
    }

    public CountBean getCount() {
        return count;
    }

    public int getIsLike() {
        return isLike;
    }

    public List<CommentBean.SubCommentBean> getList() {
        return list;
    }
}
