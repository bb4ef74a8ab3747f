/*
 * Menu row definition with type, title, icon, target uri and a status flag.
 */
package com.nornedex.infomation.user.entity;

public class UserMenuItemPOJO {
    public String type;
    public String title;
    public String icon;
    public boolean status;
    public String uri;
}
