/*
 * Holds one comment and its replies, and can be shown as a card because it extends CardBean. The
 * like state is a single int behind three accessors, so a value written through setLike or
 * setIsLike is what getLike returns. The nested SubCommentBean is the reply type kept in list.
 */
package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.CountBean;

import java.util.List;

/**
 * A comment on a moment (card type 2) with its replies in list. isLike is 1 when the current user
 * has liked it (getLike/setLike and setIsLike read and write the same flag). Travels in Intents
 * ("data").
 */
public class CommentBean extends CardBean {

    /**
     * id and count are public and also have accessors, so code may read or write them either way.
     */
    public String id;
    private String text;
    private String ctime;
    /**
     * type has a setter but no getter in this class.
     */
    private int type;
    private UserBean user;
    private MediaTypeBean media;
    /**
     * Null until set; no empty list is created by default.
     */
    private List<SubCommentBean> list;
    public CountBean count;
    /**
     * Defaults to 0, read as not liked, until a setter or the data that fills the object sets it.
     */
    private int isLike;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public MediaTypeBean getMedia() {
        return media;
    }

    public void setMedia(MediaTypeBean media) {
        this.media = media;
    }

    public List<SubCommentBean> getList() {
        return list;
    }

    public void setList(List<SubCommentBean> list) {
        this.list = list;
    }

    public CountBean getCount() {
        return count;
    }

    public void setCount(CountBean count) {
        this.count = count;
    }

    /**
     * Returns the raw int flag with no conversion to boolean.
     */
    public int getLike() {
        return isLike;
    }

    public void setLike(int like) {
        this.isLike = like;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    /**
     * A reply in a comment's thread (card type 8). type 1 answers the comment itself, type 2
     * answers another reply, whose author is targetUser.
     */
    public static class SubCommentBean extends CardBean {

        /**
         * id has a getter but no setter, so it keeps whatever value the fields were filled with.
         */
        private String id;
        private String text;
        private String ctime;
        private int type;
        private UserBean user;
        /**
         * Only type 2 replies answer another user, so for type 1 this may stay null.
         */
        private UserBean targetUser;
        private MediaTypeBean media;

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public UserBean getTargetUser() {
            return targetUser;
        }

        public void setTargetUser(UserBean targetUser) {
            this.targetUser = targetUser;
        }

        public MediaTypeBean getMedia() {
            return media;
        }

        public void setMedia(MediaTypeBean media) {
            this.media = media;
        }
    }
}
