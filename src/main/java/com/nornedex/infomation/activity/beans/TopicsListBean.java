/*
 * Holds a page of topic cards with its metadata and a top_bg object kept next to them.
 */
package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.MetaBean;

import java.io.Serializable;
import java.util.List;

public class TopicsListBean implements IData, Serializable {

    private TopBgBean top_bg;
    private List<TopicCardBean> list;
    private MetaBean meta;

    /**
     * top_bg is outside the IData contract, so it is read through this getter on the concrete
     * type.
     */
    public TopBgBean getTop_bg() {
        return top_bg;
    }

    public void setTop_bg(TopBgBean top_bg) {
        this.top_bg = top_bg;
    }

    @Override
    public List<TopicCardBean> getList() {
        return list;
    }


    public void setList(List<TopicCardBean> list) {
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
