package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;
import java.util.List;

/**
 * meta is the activity.beans MetaBean, not this package's MetaBean of the same name.
 */
public class LikeListBean implements Serializable {
    public List<LikeBean> list;
    public com.nornedex.infomation.activity.beans.MetaBean meta;
}
