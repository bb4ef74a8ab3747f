/*
 * Row model for a user menu item: icon, title, target url and optional arrow, right text, red dot
 * with count, and right tip flags.
 */
package com.nornedex.infomation.user.entity;

public class NewUserCommonCardBean {

    public String type;
    public int iconType = 0;//0 默认drawableid要去另拿；1 mxicon
    public int localicon;
    public String icon;
    public String title;
    public String url;
    public boolean hasArraw = false;
    public boolean hasRightText = false;
    public String rightText;
    public boolean redPoint = false;
    public int redPointCount = 0;
    public boolean hasRightTip = false;
}
