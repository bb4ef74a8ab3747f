/*
 * User menu configuration from UserRepository.getMenuOperate: an operate block of banner items
 * with a status flag, the coin and packet balances, and the integral menu items.
 */
package com.nornedex.infomation.user.entity;

import java.util.List;

public class UserMenuOperatePOJO {

    public UserMenuOperateObjPOJO operate;

    public PacketPOJO coin;
    public PacketPOJO packet;

    public List<UserMenuItemPOJO> integral;

    public class UserMenuOperateObjPOJO {
        public boolean status;
        public List<UserMenuOperateItemPOJO> list;
    }
}
