package com.nornedex.infomation.infolist.bean;

/**
 * Group header of the overall search results: a drawable resource id, its title and the group it
 * heads (1 specials, 2 topics, 3 content).
 */
public class SearchGroupBean {
    public int icon;
    public String title;
    public int type;

    public SearchGroupBean(int icon, String title, int type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }
}
