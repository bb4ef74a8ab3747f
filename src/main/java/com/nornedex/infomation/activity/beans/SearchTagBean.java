/*
 * Holds a page of search tag strings with its paging metadata.
 */
package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.MetaBean;

import java.util.ArrayList;

public class SearchTagBean {

    public ArrayList<String> list;
    public MetaBean meta;
}
