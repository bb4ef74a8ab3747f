/*
 * Plain holder of title, image, text, uri and icon strings, a show flag and an int location.
 */
package com.nornedex.infomation.infolist.bean;

public class FlowOperateBean {
    public String title;
    public String img;
    public String desc;
    public String uri;
    public boolean show;
    public String icon;
    public int location;
}
