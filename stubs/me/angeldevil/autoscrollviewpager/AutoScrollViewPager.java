// Stand-in for the AutoScrollViewPager library (not served): a ViewPager that moves on to the next
// page (after the last, back to the first) at the interval startAutoScroll sets, pauses while touched,
// and reports a tap on a page to the OnPageClickListener.
package me.angeldevil.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * There is no stopAutoScroll in this stub, unlike the library: only a touch or leaving the window
 * holds the moves.
 */
public class AutoScrollViewPager extends ViewPager {
    public interface OnPageClickListener {
        void onPageClick(AutoScrollViewPager pager, int position);
    }

    /** A Scroller whose scrolls last factor times as long. */
    private static class FactorScroller extends Scroller {
        int factor = 1;

        FactorScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, duration * factor);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable moveOn = new Runnable() {
        @Override
        public void run() {
            showNextPage();
        }
    };
    private final int touchSlop;
    private FactorScroller scroller;
    private int scrollFactor = 1;
    private int interval;
    private boolean touched;
    private float downX, downY;
    private OnPageClickListener pageClickListener;

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // ViewPager keeps its Scroller private; the auto scroll swaps in one it can slow down.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new FactorScroller(context);
            field.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            scroller = null;
        }
    }

    /** Moves on every delay milliseconds from now. */
    public void startAutoScroll(int delay) {
        interval = delay;
        schedule();
    }

    /** How many times slower than a swipe an automatic page change scrolls. (Name as the app calls it.) */
    public void setScrollFactgor(int factor) {
        scrollFactor = factor;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
    }

    private void schedule() {
        handler.removeCallbacks(moveOn);
        if (interval > 0 && !touched) handler.postDelayed(moveOn, interval);
    }

    private void showNextPage() {
        PagerAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 1) {
            if (scroller != null) scroller.factor = scrollFactor;
            // After the last page this scrolls back across every page to the first; the library
            // loops on to the first as if it came after the last.
            setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            if (scroller != null) scroller.factor = 1;
        }
        schedule();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                downX = ev.getX();
                downY = ev.getY();
                handler.removeCallbacks(moveOn);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = false;
                boolean tap = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop;
                if (tap && pageClickListener != null && getAdapter() != null && getAdapter().getCount() > 0) {
                    pageClickListener.onPageClick(this, getCurrentItem());
                }
                schedule();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(moveOn);
        super.onDetachedFromWindow();
    }
}
