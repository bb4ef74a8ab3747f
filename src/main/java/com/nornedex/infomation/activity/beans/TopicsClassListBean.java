/*
 * Holds the topic-class response: a page of classes in list, a second class list in local, two
 * banner lists named banner and top, and paging metadata. Only list and meta are reachable through
 * IData; the other fields need their own getters on this type.
 */
package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.MetaBean;

import java.io.Serializable;
import java.util.List;

public class TopicsClassListBean implements IData, Serializable {

    private List<TopicClassBean> local;

    private List<TopicClassBean> list;

    private List<TopicBannerBean> banner;

    private List<TopicBannerBean> top;

    private MetaBean meta;

    public List<TopicBannerBean> getTop() {
        return top;
    }

    public void setTop(List<TopicBannerBean> top) {
        this.top = top;
    }

    /**
     * Returns only list, not local, so code working through IData never sees the local classes.
     */
    @Override
    public List<TopicClassBean> getList() {
        return list;
    }


    public void setList(List<TopicClassBean> list) {
        this.list = list;
    }

    @Override
    public MetaBean getMeta() {
        return meta;
    }


    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public List<TopicClassBean> getLocal() {
        return local;
    }

    public List<TopicBannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<TopicBannerBean> banner) {
        this.banner = banner;
    }

    public void setLocal(List<TopicClassBean> local) {
        this.local = local;
    }

}
