/*
 * Groups three parts: a topics list, content cards and a special list, none pre-created.
 */
package com.nornedex.infomation.infolist.bean;

import com.nornedex.infomation.activity.beans.TopicsListBean;

public class SearchOverAllBean {
    public TopicsListBean topic;
    public SingleSiteContentBean content;
    public SpecialListBean special;
}
