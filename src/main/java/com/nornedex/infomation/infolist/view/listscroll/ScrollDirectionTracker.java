/*
 * Works out whether a list scrolls up or down from the value passed in and the top offset of the
 * first attached child. The listener is told only when the direction differs from the last one
 * reported.
 */
package com.nornedex.infomation.infolist.view.listscroll;

import android.view.View;

public class ScrollDirectionTracker {

    public enum ScrollDirection {
        UP,
        DOWN
    }

    public interface ScrollDirectionListener{
        void onDirectionChanged(ScrollDirection direction);
    }

    /**
     * Null until the first movement, so the first scroll detected in either direction is always
     * reported.
     */
    private ScrollDirection direction = null;
    private final ScrollDirectionListener listener;

    private int lastPosition;
    private int lastOffset;

    public ScrollDirectionTracker(ScrollDirectionListener listener) {
        this.listener = listener;
    }

    /**
     * A change in the passed value decides the direction, and the first child's top decides only
     * when that value is unchanged. For example, value 3 both times with top going from -40 to -20
     * is reported as UP. Equal value and offset report nothing.
     */
    public void onScrolled(ListLayoutInfo listLayoutInfo, int currentScrollYOffset) {
        int currentPosition = currentScrollYOffset;

        View child = listLayoutInfo.getChildAt(0);
        int currentOffset = 0;
        if (child != null){
            currentOffset = child.getTop();
        }

        if (currentPosition == lastPosition){
            if (currentOffset > lastOffset){
                dispatchScrollUp();
            }else if (currentOffset < lastOffset){
                dispatchScrollDown();
            }
        }else if (currentPosition < lastPosition){
            dispatchScrollUp();
        }else{
            dispatchScrollDown();
        }
        lastOffset = currentOffset;
        lastPosition = currentPosition;
    }

    private void dispatchScrollDown() {
        if (direction != ScrollDirection.DOWN){
            direction=ScrollDirection.DOWN;
            listener.onDirectionChanged(ScrollDirection.DOWN);
        }
    }

    private void dispatchScrollUp() {
        if (direction != ScrollDirection.UP){
            direction=ScrollDirection.UP;
            listener.onDirectionChanged(ScrollDirection.UP);
        }
    }
}
