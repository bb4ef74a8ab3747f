/*
 * Read-only view of a list's attached children and first and last visible positions.
 */
package com.nornedex.infomation.infolist.view.listscroll;

import android.view.View;

public interface ListLayoutInfo {
    int getChildCount();
    int indexOfChild(View view);
    View getChildAt(int position);
    int getLastVisiblePosition();
    int getFirstVisiblePosition();
}
