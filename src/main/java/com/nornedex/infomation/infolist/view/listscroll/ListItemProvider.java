/*
 * Supplies the ListItem at a position and how many exist.
 */
package com.nornedex.infomation.infolist.view.listscroll;

import com.nornedex.infomation.infolist.view.item.ListItem;

public interface ListItemProvider {
    ListItem getListItem(int position);
    int listItemSize();
}
