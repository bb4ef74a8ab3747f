/*
 * A card list with paging; both fields start as empty, non-null objects.
 */
package com.nornedex.infomation.infolist.bean;

import java.util.ArrayList;

public class MainListPublishBean {
    public ArrayList<MainListCardBean> list = new ArrayList<>();
    public MetaBean meta = new MetaBean();
}
