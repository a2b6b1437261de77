// Stand-in for the SwipeMenuListView library's SwipeMenuListView (not served): a ListView whose rows
// slide open with a sideways swipe to the menu the SwipeMenuCreator made, and report a tap on a menu
// item to the OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Only a menu creator and an item click listener can be set in this stub; the library also offers
 * a swipe direction, an OnSwipeListener and smoothOpenMenu.
 */
public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        /** position counts the adapter's rows; index the menu's items. Returning false closes the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** What the current gesture does. */
    private static final int GESTURE_LIST = 0, GESTURE_SWIPE = 1, GESTURE_MENU_TAP = 2, GESTURE_CLOSE = 3;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;

    private int gesture;
    /** Whether the finger has left the slop, and so the gesture's kind is settled. */
    private boolean moved;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    /** The row that is open or being swiped, its menu, and how far it is slid left (0 = closed). */
    private int openPosition = INVALID_POSITION;
    private SwipeMenu openMenu;
    private float offset;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter is set as given in this stub, whereas the library wraps it so that each row
        // sits in a layout that holds its menu.
        closeMenu();
        super.setAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                gesture = GESTURE_LIST;
                moved = false;
                if (openPosition != INVALID_POSITION) {
                    // With a menu open, a touch on it taps an item; anywhere else it only closes it.
                    View row = rowAt(openPosition);
                    gesture = row != null && offset > 0 && y >= row.getTop() && y < row.getBottom()
                            && x >= row.getRight() - offset ? GESTURE_MENU_TAP : GESTURE_CLOSE;
                    if (gesture == GESTURE_CLOSE) closeMenu();
                    return true;
                }
                downPosition = pointToPosition((int) x, (int) y);
                break;
            case MotionEvent.ACTION_MOVE:
                boolean sideways = Math.abs(x - downX) > Math.abs(y - downY);
                // The first move past the slop settles the gesture: sideways on a row swipes it.
                if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    moved = true;
                    if (gesture == GESTURE_LIST && sideways && startSwipe()) {
                        // The list and the row stop following this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (gesture == GESTURE_SWIPE) slideTo(downX - x);
                if (gesture != GESTURE_LIST) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (gesture == GESTURE_SWIPE) {
                    // The row snaps open or shut at once in this stub; the library animates it to
                    // its open or closed place.
                    if (up && offset > openMenu.getWidth() / 2f) slideTo(openMenu.getWidth());
                    else closeMenu();
                } else if (gesture == GESTURE_MENU_TAP && up
                        && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                    View row = rowAt(openPosition);
                    int index = row == null ? -1 : openMenu.indexAt(x - (row.getRight() - offset));
                    if (index >= 0 && (menuItemClickListener == null || !menuItemClickListener
                            .onMenuItemClick(openPosition - getHeaderViewsCount(), openMenu, index))) {
                        closeMenu();
                    }
                }
                if (gesture != GESTURE_LIST) return true;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Opens the row under the finger for swiping, if it is an adapter row with a menu. */
    private boolean startSwipe() {
        int rows = getCount() - getFooterViewsCount();
        if (menuCreator == null || downPosition < getHeaderViewsCount() || downPosition >= rows) return false;
        SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        if (menu.getWidth() <= 0) return false;
        gesture = GESTURE_SWIPE;
        openPosition = downPosition;
        openMenu = menu;
        return true;
    }

    private void slideTo(float distance) {
        offset = Math.max(0, Math.min(distance, openMenu.getWidth()));
        View row = rowAt(openPosition);
        if (row != null) row.setTranslationX(-offset);
        invalidate();
    }

    private void closeMenu() {
        openPosition = INVALID_POSITION;
        openMenu = null;
        offset = 0;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationX(0);
        invalidate();
    }

    private View rowAt(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    /** Rows are reused for other positions: only the open row stays slid. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(getFirstVisiblePosition() + i == openPosition ? -offset : 0);
        }
    }

    /** Draws the menu items in the space the slid row uncovers. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View row = rowAt(openPosition);
        if (row == null || offset <= 0) return;
        int left = (int) (row.getRight() - offset);
        canvas.save();
        canvas.clipRect(left, row.getTop(), row.getRight(), row.getBottom());
        // The items are painted in this stub, not made as views, so only background and icon show;
        // the library also shows an item's title.
        for (SwipeMenuItem item : openMenu.items) {
            int right = left + item.width;
            if (item.background != null) {
                item.background.setBounds(left, row.getTop(), right, row.getBottom());
                item.background.draw(canvas);
            }
            Drawable icon = item.icon;
            if (icon != null) {
                int iconLeft = (left + right - icon.getIntrinsicWidth()) / 2;
                int iconTop = (row.getTop() + row.getBottom() - icon.getIntrinsicHeight()) / 2;
                icon.setBounds(iconLeft, iconTop, iconLeft + icon.getIntrinsicWidth(), iconTop + icon.getIntrinsicHeight());
                icon.draw(canvas);
            }
            left = right;
        }
        canvas.restore();
    }
}
