package com.nornedex.infomation.activity.beans;

import java.io.Serializable;

/**
 * Base of every item a CardAdapter shows. cradType is the card's view type (CardLayout.createCard:
 * 0 line, 1 topic select, 2 comment, 3 topic, 4 message, 5 sorted topic, 6 numbered topic, 7 topic
 * group, 8 reply, 9 topic group with icons). The server does not send it, so it reads 0 until the
 * list handling or the caller sets it.
 */
public class CardBean implements Serializable {

    private int cradType;

    public int getCradType() {
        return cradType;
    }

    public void setCradType(int cradType) {
        this.cradType = cradType;
    }
}
