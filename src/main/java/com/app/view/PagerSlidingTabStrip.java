/*
 * Shows one text tab per ViewPager page in a horizontal scroller and draws a moving indicator
 * under the current tab. setViewPager registers a page listener and builds the tabs from the
 * adapter. Scroll callbacks store the current page and offset, and onDraw blends the indicator
 * between that tab and the next; page selection recolors the titles. Style setters either redraw
 * or rebuild, and notifyDataSetChanged has to be called again whenever the adapter's pages change.
 */
package com.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏: 每页一个标题，选中页标题变色并在下方画指示条
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean shouldExpand;
    private int indicatorColor = Color.RED;
    private int underlineColor = Color.TRANSPARENT;
    private int dividerColor = Color.TRANSPARENT;
    private int indicatorHeight = 6;
    private int underlineHeight = 2;
    /**
     * Indicator height, underline height and text size are all used as raw pixels.
     */
    private int textSize = 28;
    private int textColor = Color.DKGRAY;
    private int selectedTextColor = Color.RED;
    private int tabBackground;
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the scroll from currentPosition toward the next page, set by
     * onPageScrolled and read by onDraw.
     */
    private float currentOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport lets the tab container stretch to the strip's width when the tabs are
        // narrower, which expanded tabs depend on.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless will-not-draw is cleared, and the indicator is drawn
        // there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                // Only a redraw is needed, since the indicator position comes from these two
                // fields.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Title colors follow pager.getCurrentItem, so they change when a page is selected
                // rather than following the scroll.
                updateTabStyles();
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Every tab is rebuilt from the adapter, so this picks up new titles, page counts,
        // backgrounds and width mode.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // Copied into a final local so each tab's click selects its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            int padding = dp(12);
            tab.setPadding(padding, 0, padding, 0);
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Expanded tabs share the width equally through zero width and weight 1; otherwise
            // each tab wraps its title and the strip scrolls.
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        // Reset here so the indicator starts under the pager's current page before any scroll
        // callback arrives.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Size and color are applied together on each call, which is why the text size setter
            // also comes through here.
            tab.setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs there is nothing to point at, and getChildAt below would return null.
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline runs along the bottom edge across the whole container width.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            // A 1px divider at the right edge of every tab but the last, covering the middle half
            // of the height.
            canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + 1, height * 3 / 4, paint);
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // The last tab has no next one, so the indicator stays on it whatever the offset.
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend by the offset. Example: current tab from 0 to 200, next from 200 to
            // 350, offset 0.5 gives an indicator from 100 to 275.
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    private int dp(int value) {
        // Converts dp to pixels for the tab padding; 12dp at density 2 gives 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Layout params are fixed when tabs are built, so width mode and background need a full
     * rebuild, while colors and heights only need a redraw or restyle.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setTextSize(int size) {
        textSize = size;
        if (pager != null) {
            updateTabStyles();
        }
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        if (pager != null) {
            updateTabStyles();
        }
    }

    public void setTabBackground(int resId) {
        tabBackground = resId;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }
}
