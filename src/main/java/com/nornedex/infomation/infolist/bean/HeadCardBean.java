/*
 * Holds a single TipsBean, passed in at construction, as its only field.
 */
package com.nornedex.infomation.infolist.bean;

public class HeadCardBean {
    public TipsBean tipsBean;

    public HeadCardBean(TipsBean tipsBean){
        this.tipsBean = tipsBean;
    }
}
