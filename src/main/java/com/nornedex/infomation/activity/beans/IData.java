package com.nornedex.infomation.activity.beans;

import java.util.List;

/**
 * Shared shape of list responses: the items and their MetaBean.
 */
public interface IData<T> {

    public List<T> getList();

    public MetaBean getMeta();
}
