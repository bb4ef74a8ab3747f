/*
 * Card model wrapping the banner entries of a user menu; the constructor stores the given list as
 * is, without copying it.
 */
package com.nornedex.infomation.user.entity;

import java.util.List;

public class NewUserBannerCardBean {

    public List<UserMenuBannerPOJO> bannerPOJOS;

    public NewUserBannerCardBean(List<UserMenuBannerPOJO> bannerPOJOS) {

        this.bannerPOJOS = bannerPOJOS;

    }
}
