/*
 * Holds a list of topic items and base total and location values. isShow combines both parts into
 * one check.
 */
package com.nornedex.infomation.infolist.bean;

import java.util.ArrayList;

public class MainListTopicsBean {
    public MainListTopicsBaseBean base = new MainListTopicsBaseBean();
    public ArrayList<MainListTopicItemBean> list = new ArrayList<>();

    public class MainListTopicsBaseBean{
        public int total;
        public int location;
    }

    /**
     * True only when the list has at least one item and location is zero or more; e.g. one item
     * with location -1 gives false, as does an empty list with location 0.
     */
    public boolean isShow(){
        if(list.size() > 0 && base.location >= 0)
            return true;
        else
            return false;
    }
}
