/*
 * Top-level tips record of text and date strings and day and num ints.
 */
package com.nornedex.infomation.infolist.bean;

public class TipsBean {
    public String text;
    public String date;
    public int day;
    public int num;
}
