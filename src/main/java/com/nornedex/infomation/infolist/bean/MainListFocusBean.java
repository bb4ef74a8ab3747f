/*
 * Holds tips, cards, a topics block, a flow entry, a feedback entry and paging. list, feedback and
 * meta are pre-created, while tips, recommend_topic and cardWithFlow may be null. The inner
 * TipsBean shadows the top-level TipsBean, so tips has the inner type; FeedBackBean defaults
 * isShow to false and type to "1".
 */
package com.nornedex.infomation.infolist.bean;

import java.util.ArrayList;

public class MainListFocusBean {
    public TipsBean tips;
    public ArrayList<MainListCardBean> list = new ArrayList<>();
    public MainListTopicsBean recommend_topic;
    public FlowOperateBean cardWithFlow;
    public FeedBackBean feedback = new FeedBackBean();
    public MetaBean meta = new MetaBean();

    public class TipsBean{
        public int num;
        public String app = "";
        public String info = "";
    }

    public class FeedBackBean{
        public boolean isShow = false;
        public String id = "";
        public String title = "";
        public String desc = "";
        public String image = "";
        public String uri = "";
        public String type = "1";
    }
}
