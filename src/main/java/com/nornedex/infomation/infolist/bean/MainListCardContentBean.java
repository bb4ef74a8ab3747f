/*
 * Serializable content body of a card. String fields start as empty strings and images as an empty
 * list, while votes, video and cover start null and need a null check before use.
 */
package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MainListCardContentBean implements Serializable {
    public String page_url = "";
    public String title = "";
    public String desc = "";
    public String text = "";
    public String type = "";
    public String format = "";
    public VoteBean votes;
    public MainListCardVideoBean video;
    public ArrayList<ImageBean> images = new ArrayList<>();
    public ImageBean cover;
}
