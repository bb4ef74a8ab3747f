package com.nornedex.infomation.activity.beans;

import java.io.Serializable;

/**
 * The author of a comment or reply, and the user a reply answers. Travels in Intents ("author").
 */
public class UserBean implements Serializable {

    private String id;
    private String nickname;
    private String avatar;

    public UserBean(String id, String nickname, String avatar) {
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
