// Stand-in for the DragTopLayout library's DragTopLayout (not served): a FrameLayout whose first child
// is a top view and whose second child, the content, lies below it. A vertical drag (while touch mode
// is on) or openTopView slides the content up over the top view (collapsed) or down below it
// (expanded); the PanelListener hears the slide and each new state.
package github.chenupt.dragtoplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Only openTopView is here; the library also has closeTopView, toggleTopView and settings such as
 * a collapse offset and a refresh ratio.
 */
public class DragTopLayout extends FrameLayout {
    public enum PanelState {
        EXPANDED, COLLAPSED, SLIDING
    }

    public interface PanelListener {
        void onPanelStateChanged(PanelState state);

        /** ratio: how much of the top view shows, 0 (collapsed) to 1 (expanded). */
        void onSliding(float ratio);

        /** The user pulled down at the expanded state while pull-to-refresh (setPtr) is on. */
        void onRefresh();
    }

    private static final long SETTLE_MS = 250;

    private final int touchSlop;
    private PanelListener listener;
    private PanelState state = PanelState.EXPANDED;
    private boolean touchMode = true;
    private boolean ptr;
    /** The content's top: 0 when collapsed, the top view's height when expanded. */
    private int contentTop;
    private int topHeight;
    private ValueAnimator settle;
    private float downY, lastY;
    private boolean dragging, refreshAsked;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void listener(PanelListener listener) {
        this.listener = listener;
    }

    public PanelState getState() {
        return state;
    }

    /** On: a drag may move the content (the scrolling view inside is at its top, see AttachUtil). */
    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    public void setPtr(boolean ptr) {
        this.ptr = ptr;
    }

    public void openTopView(boolean animate) {
        if (topHeight == 0) state = PanelState.EXPANDED; // not laid out yet: onLayout places it
        else moveTo(topHeight, animate);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) return;
        topHeight = getChildAt(0).getMeasuredHeight();
        if (state == PanelState.EXPANDED) contentTop = topHeight;
        else if (state == PanelState.COLLAPSED) contentTop = 0;
        else contentTop = Math.min(contentTop, topHeight);
        getChildAt(1).offsetTopAndBottom(contentTop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = refreshAsked = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!touchMode || Math.abs(dy) <= touchSlop || getChildCount() < 2) break;
                if (dy > 0 ? contentTop < topHeight : contentTop > 0) {
                    startDrag(ev.getY());
                    return true;
                }
                // Fires on any pull past the slop at the expanded state in this stub; the library
                // waits for the drag to pass its refresh ratio.
                if (dy > 0 && ptr && !refreshAsked && listener != null) {
                    refreshAsked = true;
                    listener.onRefresh();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return touchMode && getChildCount() >= 2;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) startDrag(ev.getY());
                if (dragging) {
                    moveContent(contentTop + Math.round(ev.getY() - lastY));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The panel settles the way the drag went.
                if (dragging) moveTo(ev.getY() > downY ? topHeight : 0, true);
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(float y) {
        if (settle != null) settle.cancel();
        dragging = true;
        lastY = y;
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void moveTo(int target, boolean animate) {
        if (settle != null) settle.cancel();
        if (!animate) {
            moveContent(target);
            return;
        }
        settle = ValueAnimator.ofInt(contentTop, target).setDuration(SETTLE_MS);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveContent((Integer) animation.getAnimatedValue());
            }
        });
        settle.start();
    }

    private void moveContent(int top) {
        if (getChildCount() < 2 || topHeight == 0) return;
        top = Math.max(0, Math.min(top, topHeight));
        View content = getChildAt(1);
        content.offsetTopAndBottom(top - contentTop);
        contentTop = top;
        invalidate();
        PanelState now = top == topHeight ? PanelState.EXPANDED : top == 0 ? PanelState.COLLAPSED : PanelState.SLIDING;
        if (listener != null) listener.onSliding(top / (float) topHeight);
        if (now != state) {
            state = now;
            if (listener != null) listener.onPanelStateChanged(now);
        }
    }
}
