/*
 * Serializable vote option: id, title, thumb and img strings plus an int num.
 */
package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;

public class VoteOptionBean implements Serializable{

    public String id;
    public String title;
    public String thumb;
    public String img;
    public int num;
}
