/*
 * Header card model holding the coin and packet balances, each a PacketPOJO of total and surplus
 * strings.
 */
package com.nornedex.infomation.user.entity;

public class NewUserHeadCardBean {

    public PacketPOJO coin;
    public PacketPOJO packet;

}
