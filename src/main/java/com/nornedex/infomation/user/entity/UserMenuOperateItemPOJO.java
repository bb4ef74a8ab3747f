/*
 * Wrapper that holds one banner entry under its data field.
 */
package com.nornedex.infomation.user.entity;

public class UserMenuOperateItemPOJO {
    public UserMenuBannerPOJO data;
}
