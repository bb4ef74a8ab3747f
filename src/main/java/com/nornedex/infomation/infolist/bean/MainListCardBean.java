/*
 * Serializable record for one list card, tying together user, content, counts, comment and likes.
 * Only comment is pre-created; user, content, count and listLike stay null unless set, so readers
 * must check them.
 */
package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;

public class MainListCardBean implements Serializable{
    public String id;
    public String topicId;
    public String type;
    public String cateAlias;
    public long ctime;
    public boolean isLike;
    public boolean isFollow;

    public String topicIcon;
    public String topicName;
    public InteracTIveUserBean user;
    public MainListCardContentBean content;
    public CountBean count;
    public MainListCardCommentBean comment = new MainListCardCommentBean();
    public LikeListBean listLike;

}
