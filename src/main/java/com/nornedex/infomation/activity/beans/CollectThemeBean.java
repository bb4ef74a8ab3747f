/*
 * Holds one page of feedback cards and its paging metadata, exposed through the IData getters,
 * plus a separate feedback object kept next to the list.
 */
package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.MetaBean;

import java.io.Serializable;
import java.util.List;

public class CollectThemeBean implements IData, Serializable {

    private List<FeedbackCardBean> list;
    private MetaBean meta;

    private FeedbackBean feedback;

    /**
     * The feedback object is outside the IData contract, so code that only sees IData cannot reach
     * it; read it through this concrete type.
     */
    public FeedbackBean getFeedbackBean(){
        return feedback;
    }

    public void setFeedbackBean(FeedbackBean fbean){
        this.feedback = fbean;
    }

    @Override
    public List<FeedbackCardBean> getList() {
        return list;
    }

    @Override
    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public void setList(List<FeedbackCardBean> list) {
        this.list = list;
    }


}
