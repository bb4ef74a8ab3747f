/*
 * Plain holder for a dialog's title, description, and positive and negative button texts.
 */
package com.nornedex.infomation.activity.beans;

public class DialogBean
{
    public String title;

    public String desc;

    public String positive;

    public String negative;
}
