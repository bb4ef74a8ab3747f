/*
 * One topic entry. count is pre-created, and topicName and topicIcon carry fixed default strings
 * until overwritten, so an entry that is never filled still shows them.
 */
package com.nornedex.infomation.infolist.bean;

public class MainListTopicItemBean {
    public String topicId = "";
    public String topicName = "白举纲最新图片";
    public String id;
    public String format;
    public String desc;
    public int status;
    public CountBean count = new CountBean();
    public int order;
    public String topicIcon = "http://images.example/a5462a72a2234e9be37750899ee3034bbdfd8f72";
}
