/*
 * A card list, pre-created empty, with paging meta that starts null.
 */
package com.nornedex.infomation.infolist.bean;

import java.util.ArrayList;

public class SingleSiteContentBean {
    public ArrayList<MainListCardBean> list = new ArrayList<>();
    public MetaBean meta;
}
