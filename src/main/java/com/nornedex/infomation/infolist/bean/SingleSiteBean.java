/*
 * Groups a flow entry, content cards, a topic and an operate entry; all start null.
 */
package com.nornedex.infomation.infolist.bean;

public class SingleSiteBean {
    public FlowOperateBean cardWithFlow;
    public SingleSiteContentBean content;
    public SingleSiteTopicBean topic;
    public SingleSiteOperateBean operate;
}
