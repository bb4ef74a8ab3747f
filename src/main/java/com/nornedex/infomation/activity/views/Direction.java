package com.nornedex.infomation.activity.views;

/**
 * Horizontal movement direction. There are exactly two values.
 */
public enum Direction {

    /**
     * A direction where the mover starts on the left and moves right
     */
    LEFT_TO_RIGHT,

    /**
     * A direction where the mover starts on the right and moves left
     */
    RIGHT_TO_LEFT
}
