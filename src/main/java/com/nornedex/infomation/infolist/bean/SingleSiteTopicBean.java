/*
 * Topic details with an ImageBean icon and a CountBean, both null until set. ctime here is a
 * string, unlike the long ctime in MainListCardBean.
 */
package com.nornedex.infomation.infolist.bean;

public class SingleSiteTopicBean {
    public String id;
    public String topicName;
    public String desc;
    public String cateId;
    public ImageBean icon;
    public CountBean count;
    public boolean message_status;
    public String format;
    public int status;
    public int order;
    public String ctime;
}
