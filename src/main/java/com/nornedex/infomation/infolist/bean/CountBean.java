package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;

/**
 * Like, comment and sub counts; each reads 0 until assigned.
 */
public class CountBean implements Serializable{
    public int like;
    public int comment;
    public int sub;

    public CountBean(){}

    public CountBean(int sub){
        this.sub = sub;
    }
}
