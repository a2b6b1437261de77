// Stand-in for the SwipeMenuListView library's SwipeMenu (not served): the items a row slides open to.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    /** All items side by side. */
    int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : items) width += item.width;
        return width;
    }

    /** The index of the item at x, counted from the menu's left edge; -1 outside. */
    int indexAt(float x) {
        for (int i = 0, left = 0; i < items.size(); left += items.get(i).width, i++) {
            if (x >= left && x < left + items.get(i).width) return i;
        }
        return -1;
    }
}
