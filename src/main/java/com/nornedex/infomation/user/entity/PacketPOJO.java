/*
 * Pair of amounts kept as strings, a total and a surplus, used for both the coin and the packet
 * balances.
 */
package com.nornedex.infomation.user.entity;

public class PacketPOJO {

    public String total;
    public String surplus;
}
