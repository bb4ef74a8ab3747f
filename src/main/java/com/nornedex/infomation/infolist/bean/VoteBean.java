/*
 * Serializable vote block: title and type strings, num and isVote ints, and a list of options that
 * is null until set.
 */
package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;
import java.util.List;

public class VoteBean implements Serializable{

    public String title;
    public String type;
    public int num;
    public int isVote;
    public List<VoteOptionBean> options;
}
