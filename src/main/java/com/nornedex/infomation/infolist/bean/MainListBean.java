/*
 * Holds a list of MainListCardBean cards, which starts empty, and a MetaBean that starts as null.
 */
package com.nornedex.infomation.infolist.bean;

import java.util.ArrayList;

public class MainListBean {

    public ArrayList<MainListCardBean> content = new ArrayList<>();

    public MetaBean meta;

}
