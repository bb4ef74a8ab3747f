/*
 * Serializable record of one like: uid, ctime and icon strings.
 */
package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;

public class LikeBean implements Serializable {
    public String uid;
    public String ctime;
    public String icon;
}
