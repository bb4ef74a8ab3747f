/*
 * Tracks which list row is "active", meaning the one most on screen in the scroll direction, and
 * reports changes through Listener. During a scroll it checks only the neighbour of the current
 * active row, switching when that neighbour reaches 70% visible while the active row is under 70%.
 * When scrolling stops it scans every visible child and picks the best row above 70%. Both paths
 * store the pick in activeItem with its changed flag set. The pick is reported only when it
 * differs from lastActiveItem: the old row is deactivated first, then the new one is activated.
 * The scroll direction comes from ScrollActiveHandler.
 */
package com.nornedex.infomation.infolist.view.scroll.active;

import android.util.Log;
import android.view.View;

import com.nornedex.infomation.infolist.view.item.ListItem;
import com.nornedex.infomation.infolist.view.item.ListItemData;
import com.nornedex.infomation.infolist.view.listscroll.ListItemProvider;
import com.nornedex.infomation.infolist.view.listscroll.ListLayoutInfo;

public class ListActiveItemCalculator extends ScrollActiveHandler {

    private static final String TAG = "ListViewItemActiveCal";

    /**
     * Receives the row's ListItem, its child view and its adapter position.
     */
    public interface Listener<T extends ListItem> {
        void activateNewCurrentItem(T newCurrent, View newCurrentItem, int index);

        void deactivateCurrentItem(T oldCurrent, View oldCurrentItem, int index);
    }

    /**
     * The currently chosen row. Its changed flag stays set until reportActiveItem clears it.
     */
    private final ListItemData activeItem = new ListItemData();
    /**
     * The row last passed to activateNewCurrentItem, and the one that gets deactivated when the
     * choice changes.
     */
    private final ListItemData lastActiveItem = new ListItemData();

    private final Listener<ListItem> listener;
    private final ListItemProvider listAdapter;

    public ListActiveItemCalculator(Listener<ListItem> listener, ListItemProvider listAdapter, ListLayoutInfo accessor) {
        super(accessor);
        this.listener = listener;
        this.listAdapter = listAdapter;
    }

    @Override
    protected void onScrolling(ListLayoutInfo accessor) {
        checkActivationChange(accessor, activeItem);
        if (activeItem.isVisibleItemChanged()) {
            if (!lastActiveItem.equals(activeItem)) {
                Log.d(TAG, "onStateTouchScroll " + activeItem + " " + VisibilityCalculator.visiblePercent(activeItem.getView(), activeItem.getListItem()) + " " + lastActiveItem + " " + VisibilityCalculator.visiblePercent(lastActiveItem.getView(), lastActiveItem.getListItem()));
                // Unlike onScrollIdle, this path calls deactivate without checking
                // lastActiveItem.isValid().
                listener.deactivateCurrentItem(lastActiveItem.getListItem(), lastActiveItem.getView(), lastActiveItem.getIndex());
                reportActiveItem(activeItem);
            }
        }
    }

    /**
     * Binds nextItem to the row below currentItem only when the next adapter position exists, the
     * current view is still a child, and a child follows it. Otherwise nextItem is left unbound.
     */
    private void findNextItem(ListLayoutInfo absListViewAccessor, ListItemData currentItem, ListItemData nextItem) {
        if (currentItem.hasIndex()) {
            int nextItemIndex = currentItem.getIndex() + 1;
            if (nextItemIndex < listAdapter.listItemSize()) {
                int currentChildIndex = absListViewAccessor.indexOfChild(currentItem.getView());
                if (currentChildIndex >= 0) {
                    int nextChildIndex = currentChildIndex + 1;
                    View nextChild = absListViewAccessor.getChildAt(nextChildIndex);
                    if (null != nextChild) {
                        ListItem listItem = listAdapter.getListItem(nextItemIndex);
                        if (listItem == null) {
                            Log.e(TAG, "null list item");
                        }
                        nextItem.bind(nextItemIndex, nextChild, listItem);
                    }
                }
            }
        }
    }

    private void findPreviousItem(ListLayoutInfo absListViewAccessor, ListItemData currentItem, ListItemData nextItem) {
        if (currentItem.hasIndex()) {
            int nextItemIndex = currentItem.getIndex() - 1;
            if (nextItemIndex >= 0) {
                // If the current view is no longer a child, indexOfChild gives -1, so this becomes
                // -2 and nothing is bound.
                int nextChildIndex = absListViewAccessor.indexOfChild(currentItem.getView()) - 1;
                if (nextChildIndex >= 0) {
                    View nextChild = absListViewAccessor.getChildAt(nextChildIndex);
                    ListItem listItem = listAdapter.getListItem(nextItemIndex);
                    if (listItem == null) {
                        Log.e(TAG, "null list item");
                    }
                    nextItem.bind(nextItemIndex, nextChild, listItem);
                }
            }
        }
    }

    @Override
    public void onScrollIdle() {
        int firstVisibleItem = accessor.getFirstVisiblePosition();
        int lastVisibleItem = accessor.getLastVisiblePosition();
        // Scans the whole visible range once scrolling has stopped, instead of checking only one
        // neighbour.
        updateActiveItem(accessor, firstVisibleItem, lastVisibleItem);
        if (activeItem.isVisibleItemChanged()) {
            if (!lastActiveItem.equals(activeItem)) {
                Log.i(TAG, "onScrollStateIdle " + activeItem + " " + VisibilityCalculator.visiblePercent(activeItem.getView(), activeItem.getListItem()) + " " + lastActiveItem + " " + VisibilityCalculator.visiblePercent(lastActiveItem.getView(), lastActiveItem.getListItem()));

                if (lastActiveItem.isValid()) {
                    listener.deactivateCurrentItem(lastActiveItem.getListItem(), lastActiveItem.getView(), lastActiveItem.getIndex());
                }
                reportActiveItem(activeItem);
            }
        }
    }

    private void updateActiveItem(ListLayoutInfo absListViewAccessor, int firstVisibleItem, int lastVisibleItem) {
        //decide which item has the highest covering ratio
        ListItemData scanRange = createScanRange(absListViewAccessor, firstVisibleItem, lastVisibleItem);
        // The starting row's own ratio is the bar to beat. If no row beats it, the starting row
        // stays the pick even when it is 70% or less visible.
        int bestRatio = VisibilityCalculator.visiblePercent(scanRange.getView(), scanRange.getListItem());
        switch (scrollDirection) {
            case UP:
                scanItemsUp(absListViewAccessor, bestRatio, scanRange);
                break;
            case DOWN:
                scanItemsDown(absListViewAccessor, bestRatio, scanRange);
                break;
            default:
                // Only UP and DOWN are handled; any other direction throws.
                throw new RuntimeException("not handled mScrollDirection " + scrollDirection);
        }

        if (scanRange.isVisibleItemChanged()) {
            activateItem(scanRange);
        }
    }

    private void scanItemsDown(ListLayoutInfo absListViewAccessor, int bestRatio, ListItemData scanRange) {
        // Starts at the first visible position, which lines up with the starting child that
        // createScanRange chose for DOWN.
        int currentIndex = absListViewAccessor.getFirstVisiblePosition();
        int currentChildIndex = absListViewAccessor.indexOfChild(scanRange.getView());
        for (; currentChildIndex < absListViewAccessor.getChildCount(); currentChildIndex++) {
            ListItem listItem = listAdapter.getListItem(currentIndex);
            View view = absListViewAccessor.getChildAt(currentChildIndex);
            int ratio = VisibilityCalculator.visiblePercent(view, listItem);
            // Both conditions must hold, and the comparison is strict, so on a tie the row met
            // first wins. Example scanning down with ratios 40, 100, 80, 20: the bar starts at 40,
            // the 100 row takes it, and 80 does not beat 100, so the second row is picked.
            if (ratio > bestRatio && ratio > 70) {
                bestRatio = ratio;
                scanRange.bind(currentIndex, view, listItem);
            }
            currentIndex++;
        }
        // Marks a change only when the pick differs from the current activeItem.
        scanRange.setVisibleItemChanged(!activeItem.equals(scanRange));
    }

    private void scanItemsUp(ListLayoutInfo absListViewAccessor, int bestRatio, ListItemData scanRange) {
        // Walks backwards from the last visible position and the last child, so on a tie the lower
        // row wins.
        int currentIndex = absListViewAccessor.getLastVisiblePosition();
        int currentChildIndex = absListViewAccessor.indexOfChild(scanRange.getView());
        for (; currentChildIndex >= 0; currentIndex--, currentChildIndex--) {
            ListItem listItem = listAdapter.getListItem(currentIndex);
            View view = absListViewAccessor.getChildAt(currentChildIndex);
            int ratio = VisibilityCalculator.visiblePercent(view, listItem);
            if (ratio > bestRatio && ratio > 70) {
                bestRatio = ratio;
                scanRange.bind(currentIndex, view, listItem);
            }
        }
        scanRange.setVisibleItemChanged(!activeItem.equals(scanRange));
    }

    private ListItemData createScanRange(ListLayoutInfo absListViewAccessor, int firstVisibleItem, int lastVisibleItem) {
        ListItemData scanRange;
        switch (scrollDirection) {
            case UP:
                // Falls back to firstVisibleItem when lastVisibleItem is negative.
                int startingIndex = lastVisibleItem >= 0 ? lastVisibleItem : firstVisibleItem;
                scanRange = new ListItemData().bind(startingIndex, absListViewAccessor.getChildAt(absListViewAccessor.getChildCount() - 1), listAdapter.getListItem(lastVisibleItem));
                break;
            case DOWN:
                // The starting child index is childCount minus the number of visible positions.
                // Example: 6 children with positions 3..7 visible gives 6 − 5 = 1, so leading
                // children beyond the visible count are skipped.
                scanRange = new ListItemData().bind(firstVisibleItem, absListViewAccessor.getChildAt(absListViewAccessor.getChildCount() - (lastVisibleItem - firstVisibleItem + 1)), listAdapter.getListItem(firstVisibleItem));
                break;
            default:
                throw new RuntimeException("not handled mScrollDirection " + scrollDirection);
        }
        return scanRange;
    }

    private void checkActivationChange(ListLayoutInfo absListViewAccessor, ListItemData activeItem) {
        //check if we reached threshold for changing active item
        int activeItemRatio = VisibilityCalculator.visiblePercent(activeItem.getView(), activeItem.getListItem());
        // nextItem is new on every call and stays unbound if no neighbour is found. Its isValid()
        // result is checked below, besides its ratio.
        ListItemData nextItem = new ListItemData();
        switch (scrollDirection) {
            case UP:
                findPreviousItem(absListViewAccessor, activeItem, nextItem);
                break;
            case DOWN:
                findNextItem(absListViewAccessor, activeItem, nextItem);
                break;
        }
        int nextItemRatio = VisibilityCalculator.visiblePercent(nextItem.getView(), nextItem.getListItem());
        if (crossesThreshold(activeItemRatio, nextItemRatio) && nextItem.isValid()) {
            activateItem(nextItem);
        }
    }

    private boolean crossesThreshold(int currentItemRatio, int nextItemRatio) {
        // Example: active 65 and next 70 crosses. Active 70, or next 69, does not.
        return currentItemRatio < 70 && nextItemRatio >= 70;
    }

    /**
     * Copies the pick into activeItem and sets the flag that the scroll and idle handlers check
     * before reporting.
     */
    private void activateItem(ListItemData itemData) {
        int newIndex = itemData.getIndex();
        View newView = itemData.getView();
        ListItem newListItem = itemData.getListItem();
        activeItem.bind(newIndex, newView, newListItem);
        activeItem.setVisibleItemChanged(true);
    }

    /**
     * Copies newItem into lastActiveItem, reports it through activateNewCurrentItem and clears its
     * flag, so the same pick is not reported twice.
     */
    private void reportActiveItem(ListItemData newItem) {
        int newIndex = newItem.getIndex();
        View newView = newItem.getView();
        ListItem newListItem = newItem.getListItem();
        lastActiveItem.bind(newItem.getIndex(), newItem.getView(), newListItem);
        listener.activateNewCurrentItem(newListItem, newView, newIndex);
        newItem.setVisibleItemChanged(false);
    }
}
