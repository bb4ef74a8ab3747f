package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.MetaBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a moment's comments (api/comment/get). hot is the number of hot comments at the head
 * of the first page (the "最新评论" divider goes after them); 0 when there are none.
 */
public class CommentsListBean implements IData, Serializable {

    private List<CommentBean> list;
    private int hot;
    private MetaBean meta;

    @Override
    public List<CommentBean> getList() {
        return list;
    }

    public int getHot() {
        return hot;
    }

    @Override
    public MetaBean getMeta() {
        return meta;
    }
}
