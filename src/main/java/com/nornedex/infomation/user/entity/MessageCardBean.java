/*
 * One card in the message list: the acting User, the Comment and Content it concerns, plus text,
 * time, type and a tips string; MessageListBean holds a list of these.
 */
package com.nornedex.infomation.user.entity;

public class MessageCardBean {
    public String id;
    public String text;
    public String ctime;
    public String type;
    public User user;
    public Comment comment;
    public Content content;
    public String tips;

    /**
     * 评论
     */
    public class Comment {
        public String id;
        public String title;
    }

    public class User {
        public String id;
        public String nickname;
        public String icon;
        public boolean isFollow;
    }

    public class Content {
        public String id;
        public String title;
        public String cover;
        public String format;
    }
}
