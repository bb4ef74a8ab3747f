/*
 * Common contract for paged responses: a list of items plus the metadata of that page.
 */
package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.MetaBean;

import java.util.List;

public interface IData<T> {

    public List<T> getList();

    public MetaBean getMeta();
}
