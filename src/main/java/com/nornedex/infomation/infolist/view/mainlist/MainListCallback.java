package com.nornedex.infomation.infolist.view.mainlist;

/**
 * Callback a card's bottom bar calls when the user interacts with it (like, comment, share), so
 * the card it belongs to can mark itself active.
 */
public interface MainListCallback {

    /**
     * Called once for each interaction in the bottom bar.
     */
    void onEvent();

}
