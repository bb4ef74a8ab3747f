/*
 * Wraps one FlowOperateBean, given at construction, as its only field.
 */
package com.nornedex.infomation.infolist.bean;

public class HotOperateCardBean {
    public FlowOperateBean operateBean;

    public HotOperateCardBean(FlowOperateBean flowBean){
        this.operateBean = flowBean;
    }
}
