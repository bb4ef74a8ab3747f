/*
 * One recommended topic group, holding a category id and name, an image and the topics under it;
 * the two format methods turn it into display cards.
 */
package com.nornedex.infomation.activity.beans;

import java.util.ArrayList;

public class TopicRecommendBean extends CardBean {

    public String id;

    public int order;

    public String cateName;

    public int status;

    public String img; // 主题图

    public ArrayList<TopicCardBean> list; // 该推荐主题下的具体主题

    /**
     * Builds a header card from this group's id and name with card type 7, then appends every
     * child topic marked with card type 1. For example, a group of 3 topics gives 4 cards. A null
     * or empty child list yields an empty result with no header.
     */
    public ArrayList<TopicCardBean> format() {
        ArrayList<TopicCardBean> list_format = new ArrayList<>();
        if (list != null && list.size() != 0) {
            TopicCardBean headbean = new TopicCardBean();
            headbean.setCateId(id);
            headbean.setCateName(cateName);
            headbean.setCradType(7);
            list_format.add(headbean);
            for (int i = 0; i < list.size(); i++) {
                // This changes the child beans in place, so the objects in list keep card type 1
                // after this call.
                list.get(i).setCradType(1);
            }
            list_format.addAll(list);
        }
        return list_format;
    }

    /**
     * Same as format but without the header card, so 3 topics give 3 cards; the child beans are
     * still set to type 1 in place.
     */
    public ArrayList<TopicCardBean> formatWithoutHead() {
        ArrayList<TopicCardBean> list_format = new ArrayList<>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setCradType(1);
            }
            list_format.addAll(list);
        }
        return list_format;
    }


    @Override
    public String toString() {
        return "TopicRecommendBean{" +
                "id='" + id + '\'' +
                ", order=" + order +
                ", cateName='" + cateName + '\'' +
                ", status=" + status +
                ", img='" + img + '\'' +
                ", list=" + list +
                '}';
    }
}
