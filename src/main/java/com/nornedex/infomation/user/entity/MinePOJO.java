/*
 * Payload of the page returned by UserRepository.getMineInfo: the signed-in user's auth info plus
 * a paged TopicList of topic cards.
 */
package com.nornedex.infomation.user.entity;

import com.nornedex.infomation.activity.beans.TopicCardBean;

import java.util.ArrayList;
import java.util.List;

public class MinePOJO {

    public UserAuthInfo user;

    public TopicList topic;

    public class TopicList {
        public ApiListMessageMetaPOJO meta;
        /**
         * Initialized empty, so a constructed TopicList has a non-null list.
         */
        public List<TopicCardBean> list = new ArrayList();
    }

}
