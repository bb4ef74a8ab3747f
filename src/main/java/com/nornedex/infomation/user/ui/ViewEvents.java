/*
 * Holds two callback interfaces that pass an int view state between a parent view and a child
 * view.
 */
package com.nornedex.infomation.user.ui;

public class ViewEvents {
    public interface ParentEventListener {
        void onParentEvent(int viewState);

        void setOnChildViewListener(ChildEventListener childEventListener);
    }


    public interface ChildEventListener {
        void onEvent(int viewState);
    }
}
