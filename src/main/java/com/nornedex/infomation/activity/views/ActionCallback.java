package com.nornedex.infomation.activity.views;

/**
 * Single-method callback, so it can be supplied as a lambda.
 */
public interface ActionCallback {

    /**
     * Indicates that the action has taken place
     */
    void onAction();

}
