/*
 * Paged list of topic cards the user follows, with ApiListMessageMetaPOJO paging metadata.
 */
package com.nornedex.infomation.user.entity;

import com.nornedex.infomation.activity.beans.TopicCardBean;

import java.util.ArrayList;

public class MineFollowPOJO {
    public ApiListMessageMetaPOJO meta;
    public ArrayList<TopicCardBean> list;
}
