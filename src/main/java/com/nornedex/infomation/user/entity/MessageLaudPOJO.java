/*
 * Paged list of like notifications: each LaudPOJO pairs the acting user with the liked content, a
 * comment text and a comment id, and meta carries the paging counters.
 */
package com.nornedex.infomation.user.entity;

import java.util.ArrayList;

public class MessageLaudPOJO {

    public class InfoContent {
        public String id;
        public String title;
        public String img;
    }

    public ApiListMessageMetaPOJO meta;

    public ArrayList<LaudPOJO> list;

    public  class LaudPOJO{
        public String id;
        public UserPOJO user;
        public String time;
        public String comment;
        public InfoContent content;
        public String commentId;
    }
}
