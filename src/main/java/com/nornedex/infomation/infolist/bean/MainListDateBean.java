/*
 * Holds two strings, m and w, and a nested PushBean of numeric fields, null until set.
 */
package com.nornedex.infomation.infolist.bean;

public class MainListDateBean {
    public String m;
    public String w;
    public PushBean push;

    public class PushBean{
        public long next_push;
        public int first;
        public int second;
    }
}
