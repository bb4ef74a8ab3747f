package com.nornedex.infomation.user.entity;

public class MessageCount {
    /**
     * "total": 当前用户消息总数,
     * "like": 点赞数,
     * "comment": 评论数
     */
    public int total;
    public int like;
    public int comment;
    public int num;
}
