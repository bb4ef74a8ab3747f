/*
 * Serializable holder of a single video url string, null until set.
 */
package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;

public class MainListCardVideoBean implements Serializable{
    public String url;
}
