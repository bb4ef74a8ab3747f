package com.nornedex.infomation.activity.beans;

/**
 * The new-user red packet: its amount (num).
 */
public class RedPacketSubBean {

    private float num;

    public float getNum() {
        return num;
    }
}
