/*
 * Paged response of message cards, with ApiListMessageMetaPOJO paging data.
 */
package com.nornedex.infomation.user.entity;

import java.util.ArrayList;

public class MessageListBean {

    public ArrayList<MessageCardBean> list;
    public ApiListMessageMetaPOJO meta;
}
