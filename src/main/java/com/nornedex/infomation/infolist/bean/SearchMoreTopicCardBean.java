/*
 * Holds one text string, given at construction, as its only field.
 */
package com.nornedex.infomation.infolist.bean;

public class SearchMoreTopicCardBean {
    public String text;

    public SearchMoreTopicCardBean(String text){
        this.text = text;
    }
}
