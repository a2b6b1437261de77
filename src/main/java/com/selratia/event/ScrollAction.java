/*
 * Carries a dx and dy offset pair, with dx first in the constructor.
 */
package com.selratia.event;

public class ScrollAction {

    public int dy;
    public int dx;

    public ScrollAction(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
