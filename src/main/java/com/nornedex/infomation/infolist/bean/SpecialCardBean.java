/*
 * Holds id, name, desc, img and a string status plus an int status_code.
 */
package com.nornedex.infomation.infolist.bean;

public class SpecialCardBean {
    public String id;
    public String name;
    public String desc;
    public String status;
    public String img;
    public int status_code;
}
