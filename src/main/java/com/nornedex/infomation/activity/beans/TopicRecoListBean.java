/*
 * Holds a page of recommended topic groups and flattens them into one card list for display.
 */
package com.nornedex.infomation.activity.beans;

import com.nornedex.infomation.infolist.bean.MetaBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicRecoListBean implements IData, Serializable {

    private ArrayList<TopicRecommendBean> list;
    private MetaBean meta;

    /**
     * The result is raw-typed; callers cast it back to a list of TopicRecommendBean.
     */
    @Override
    public List getList() {
        return list;
    }


    @Override
    public MetaBean getMeta() {
        return meta;
    }

    /**
     * Concatenates each group's format output in order, so every group with topics adds a header
     * card followed by its topics; a null or empty list gives an empty result, not null.
     */
    public ArrayList<TopicCardBean> format() {
        ArrayList<TopicCardBean> list_format = new ArrayList<>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                list_format.addAll(list.get(i).format());
            }
        }
        return list_format;
    }

    @Override
    public String toString() {
        return "TopicRecoListBean{" +
                "list=" + list +
                ", meta=" + meta +
                '}';
    }
}
