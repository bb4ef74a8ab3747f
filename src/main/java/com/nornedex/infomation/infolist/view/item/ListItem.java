/*
 * Callbacks a list row receives when activated or deactivated.
 */
package com.nornedex.infomation.infolist.view.item;

import android.view.View;

/**
 * 列表Item
 */

public interface ListItem {
    void setActive(View v, int what);
    void deactivate(View v, int what);
}
