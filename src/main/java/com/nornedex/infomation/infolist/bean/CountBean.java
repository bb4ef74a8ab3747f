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

    public int getSub() {
        return sub;
    }

    public void setSub(int sub) {
        this.sub = sub;
    }

    public int getLike() {
        return like;
    }

    /**
     * Counts one more like, as a like made here is shown before the server answers.
     */
    public void count() {
        like++;
    }
}
