/*
 * Holds a single TipsBean, passed in at construction, as its only field.
 */
package com.nornedex.infomation.infolist.bean;

public class FirstHeadCardBean {
    public TipsBean tipsBean;

    public FirstHeadCardBean(TipsBean tipsBean){
        this.tipsBean = tipsBean;
    }
}
