/*
 * Fan list response that exposes its users and its meta through the IData interface, so list code
 * written against IData can read and page it.
 */
package com.nornedex.infomation.user.entity;

import com.nornedex.infomation.activity.beans.IData;
import com.nornedex.infomation.infolist.bean.MetaBean;

import java.util.ArrayList;
import java.util.List;

public class FansPOJO implements IData {

    public MetaBean meta;
    /**
     * Starts as an empty list, so a freshly constructed instance returns a non-null list from
     * getList.
     */
    public List<UserPOJO> list = new ArrayList<>();

    @Override public List getList() {
        return list;
    }

    @Override public MetaBean getMeta() {
        return meta;
    }
}
