/*
 * Banner entry with a display name, image, target uri and an order value.
 */
package com.nornedex.infomation.user.entity;

public class UserMenuBannerPOJO {
    public String id;
    public String name;
    public String img;
    public String uri;
    public int order;
}
