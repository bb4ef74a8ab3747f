/*
 * Serializable holder for a user's uid, nickname and avatar strings.
 */
package com.nornedex.infomation.infolist.bean;

import java.io.Serializable;

public class InteracTIveUserBean implements Serializable{
    public String uid;
    public String nickname;
    public String avatar;
}
