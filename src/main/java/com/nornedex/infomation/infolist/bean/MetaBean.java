package com.nornedex.infomation.infolist.bean;

/**
 * All paging fields default to 0 when never assigned.
 */
public class MetaBean {
    public int start;
    public int limit;
    public int total;
    public int page;
    public int pages;
}
