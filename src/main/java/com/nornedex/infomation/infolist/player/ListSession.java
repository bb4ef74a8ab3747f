package com.nornedex.infomation.infolist.player;

import com.nornedex.infomation.application.MyApplication;

/**
 * Holds the one VideoPlayer of the lists, so every video view in a list works with the same
 * player. It is made on first use with the application as its Context.
 */
public class ListSession {

    private static ListSession instance;

    private final VideoPlayer player;

    private ListSession() {
        player = new VideoPlayer(MyApplication.getInstance());
    }

    public static ListSession getInstance() {
        if (instance == null) {
            instance = new ListSession();
        }
        return instance;
    }

    public VideoPlayer getPlayer() {
        return player;
    }
}
