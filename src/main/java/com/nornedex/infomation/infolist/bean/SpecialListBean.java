/*
 * A SpecialCardBean list, pre-created empty, with paging meta that starts null.
 */
package com.nornedex.infomation.infolist.bean;

import java.util.ArrayList;

public class SpecialListBean {
    public ArrayList<SpecialCardBean> list = new ArrayList<>();
    public MetaBean meta;
}
