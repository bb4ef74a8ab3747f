/*
 * Plain holder of id, image, uri, name, order and show flag.
 */
package com.nornedex.infomation.infolist.bean;

public class SingleSiteOperateBean {
    public String id;
    public String img;
    public String uri;
    public String name;
    public int order;
    public boolean show;
}
