/*
 * Holds cards, a topics block, a flow entry and paging; content and meta start non-null, the rest
 * may be null. tips here is the top-level TipsBean.
 */
package com.nornedex.infomation.infolist.bean;

import java.util.ArrayList;

public class MainListHotBean {
    public TipsBean tips;
    public ArrayList<MainListCardBean> content = new ArrayList<>();
    public MainListTopicsBean recommend_topic;
    public MetaBean meta = new MetaBean();
    public FlowOperateBean cardWithFlow;
}
