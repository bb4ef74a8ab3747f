/*
 * Wraps a single red packet object in the packet field.
 */
package com.nornedex.infomation.activity.beans;

public class RedPacketBean
{
    public RedPacketSubBean packet;


}
