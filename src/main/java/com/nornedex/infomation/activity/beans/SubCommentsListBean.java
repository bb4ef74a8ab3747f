/*
 * Holds a page of sub-comments with its metadata; the list field is a head object, and getList
 * unwraps it.
 */
package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.MetaBean;

import java.io.Serializable;
import java.util.List;

public class SubCommentsListBean implements IData, Serializable {


    public SubCommentHeadBean list;
    private MetaBean meta;

    /**
     * Returns null, not an empty list, when no head object was set, so callers must check before
     * iterating.
     */
    @Override
    public List<CommentBean.SubCommentBean> getList() {
        return list!=null ? list.getList() : null;
    }


    public void setList(SubCommentHeadBean list) {
        this.list = list;
    }

    @Override
    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

}
