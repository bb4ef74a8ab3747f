/*
 * Wraps one MainListTopicsBean, given at construction, as its only field.
 */
package com.nornedex.infomation.infolist.bean;

public class HotTopicCardBean {
    public MainListTopicsBean topicsBean;

    public HotTopicCardBean(MainListTopicsBean topicsBean){
        this.topicsBean = topicsBean;
    }
}
