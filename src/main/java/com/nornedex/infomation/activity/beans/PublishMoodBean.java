/*
 * Collects what a mood post is published with: text, images, vote options, topic, category and
 * type; both lists start empty rather than null.
 */
package com.nornedex.infomation.activity.beans;

import java.util.ArrayList;
import java.util.List;

public class PublishMoodBean
{
    public String desc;
    public List<PublishImageBean> images = new ArrayList<>();
    public List<PublishVoteBean> votes = new ArrayList<>();

    public String topicId;
    public String cateid;
    public String type;
}
