/*
 * Lets a caller pass any event arguments and query keyboard visibility.
 */
package com.nornedex.infomation.activity.views;

public interface EventBridge {
    void event(Object... obj);
    boolean isKeyBoadShow();
}
