// Stand-in for the SwipeMenuListView library's SwipeMenuCreator (not served): fills the menu a row
// slides open to.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
