package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.CountBean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A topic station as the topic lists show it, and as topics.db keeps the followed ones (one row
 * each, keyed by id; format was added in database version 2, see TopicDbHelper). The count, the
 * subscribe flag and the group fields (cateId, cateName of a recommendation head card) are not
 * stored. status is the topic's state (setStatusCode); subscribe is 1 when the user follows it.
 */
@Table(name = "topics")
public class TopicCardBean extends CardBean {

    @Column(name = "id", isId = true, autoGen = false)
    private String id;

    @Column(name = "topicId")
    private String topicId;

    @Column(name = "topicName")
    private String topicName;

    @Column(name = "desc")
    private String desc;

    @Column(name = "topicIcon")
    private String topicIcon;

    @Column(name = "format")
    private String format;

    @Column(name = "order")
    private int order;

    @Column(name = "status")
    private int status;

    private int subscribe;

    private CountBean count;

    private String cateId;

    private String cateName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTopicIcon() {
        return topicIcon;
    }

    public void setTopicIcon(String topicIcon) {
        this.topicIcon = topicIcon;
    }

    public String getFormat() {
        return format;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setStatusCode(int status) {
        this.status = status;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public CountBean getCount() {
        return count;
    }

    public void setCount(CountBean count) {
        this.count = count;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }
}
