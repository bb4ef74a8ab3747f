/*
 * Serializable list of LikeBean entries plus a MetaBean of paging fields.
 */
package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;
import java.util.List;

public class LikeListBean implements Serializable {
    public List<LikeBean> list;
    public MetaBean meta;
}
