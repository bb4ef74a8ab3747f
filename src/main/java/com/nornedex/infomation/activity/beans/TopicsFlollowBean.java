package com.nornedex.infomation.activity.beans;

import java.io.Serializable;

/**
 * The answer of v2/user/my/follow (CommunityApi.getFollowedTopics). Nothing reads its content.
 */
public class TopicsFlollowBean implements Serializable {
}
