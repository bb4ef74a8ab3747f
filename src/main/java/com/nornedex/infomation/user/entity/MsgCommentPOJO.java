/*
 * Paged list of comment notifications; each CommentPOJO carries text, time and the other user,
 * plus a nested My block with ids, text and a nickname.
 */
package com.nornedex.infomation.user.entity;

import java.util.ArrayList;

public class MsgCommentPOJO {

    public ApiListMessageMetaPOJO meta;
    public ArrayList<CommentPOJO> list;

    public class My {
        public String id;
        public String contentId;
        public String text;
        public String commentId;
        public String nickname;
    }

    public class CommentPOJO {
        public String id;
        public String text;
        public My my;
        public UserPOJO user;
        public String time;
    }

}
