/*
 * Base RecyclerView adapter whose rows each hold a title section and a collapsible content
 * section, with subclasses building both views through createTitleView and createContentView.
 * Binding places those views into their containers, restores content visibility from
 * expandedPositions and attaches a click listener to the row. A click runs toggleExpansion, which
 * animates the content height through ExpandCollapseHelper, updates expandedPositions and notifies
 * the optional ExpandCollapseListener. expandedPositions is the shared state: it lists expanded
 * adapter positions oldest first, and when a limit is set the oldest one is collapsed to make
 * room.
 */
package com.selratia.ui.adpter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableItemAdapter<T> extends RecyclerView.Adapter {

    /**
     * These are the ids of the default RootView frames.
     */
    private static final int titleContainerId = 10000;
    private static final int contentContainerId = 10001;
    /**
     * Static, so every adapter instance shares the same 300 ms animation length.
     */
    private static long animationDuration = 300L;

    /**
     * A layoutId of 0 selects the built-in RootView, and then titleViewId and contentViewId must
     * be the two RootView frame ids above, because createExpandableViewHolder finds the containers
     * by these ids.
     */
    private int layoutId;
    private int titleViewId;
    private int contentViewId;

    private RecyclerView recyclerView;
    private ExpandCollapseListener expandCollapseListener;
    /**
     * Adapter positions whose content is expanded, in the order they were expanded;
     * toggleExpansion treats index 0 as the oldest.
     */
    protected List<Integer> expandedPositions;

    protected final Context context;
    protected List<T> items;

    /**
     * Enforced only after setMaxExpandedCount, which enables the limit.
     */
    private int maxExpandedCount = 5;
    private boolean limitEnabled = false;

    public interface ExpandCollapseListener {

        void onExpand(int position);

        void onCollapse(int position);

        void onCollapseAnimationEnd();

        void onHeightChanged(int height);
    }

    /**
     * Default row container: a vertical LinearLayout with a title FrameLayout above a content
     * FrameLayout, each given one of the fixed ids.
     */
    private static class RootView extends LinearLayout {

        private ViewGroup titleFrame;
        private ViewGroup contentFrame;

        private RootView(@NonNull Context context) {
            super(context);
            init();
        }

        private void init() {
            setOrientation(VERTICAL);
            titleFrame = new FrameLayout(getContext());
            titleFrame.setId(titleContainerId);
            addView(titleFrame);
            contentFrame = new FrameLayout(getContext());
            contentFrame.setId(contentContainerId);
            addView(contentFrame);
        }
    }

    private static class ExpandCollapseHelper {

        /**
         * Shrinks the view from its current height to 0 and sets it GONE when the animation ends,
         * so it takes no space afterwards; the listener gets each height through
         * createHeightAnimator and then onCollapseAnimationEnd.
         */
        public static void animateCollapse(int position, final View view, final ExpandCollapseListener listener) {
            ValueAnimator animator = createHeightAnimator(view, view.getHeight(), 0, listener);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onCollapseAnimationEnd();
                    }
                }
            });
            animator.start();
        }

        /**
         * Makes the view visible and measures its natural height, with width capped at the
         * parent's inner width and height unspecified, then animates from 0 to that height.
         */
        public static void animateExpand(@NonNull final View view, @NonNull final RecyclerView recyclerView) {
            view.setVisibility(View.VISIBLE);
            View parentView = (View) view.getParent();
            int parentWidth = parentView.getMeasuredWidth();
            int paddingLeft = parentView.getPaddingLeft();
            int paddingRight = parentView.getPaddingRight();
            view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth - paddingLeft - paddingRight,
                    View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int contentHeight = view.getMeasuredHeight();
            ValueAnimator animator = createHeightAnimator(view, 0, contentHeight, null);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                // These fields are set once, when the listener is created, so they hold the
                // viewport height and padding from the start of the animation.
                private final int viewportHeight = recyclerView.getHeight();
                private final int bottomPadding = recyclerView.getPaddingBottom();
                // The row's direct child of the RecyclerView; its bounds are in RecyclerView
                // coordinates and grow as the content expands.
                private final View recyclerChild = findAncestorChild(view, recyclerView);

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int bottom = recyclerChild.getBottom();
                    if (bottom > viewportHeight) {
                        int top = recyclerChild.getTop();
                        if (top > 0) {
                            // Scrolls just enough to bring the row bottom plus the bottom padding
                            // into view, but never more than the row's top offset, so the row's
                            // top stays on screen; for example, viewport 1000, padding 20, bottom
                            // 1100 and top 300 give min(120, 300) = 120.
                            int scrollBy = Math.min(bottom - viewportHeight + bottomPadding, top);
                            recyclerView.smoothScrollBy(0, scrollBy);
                        }
                    }
                }
            });
            animator.start();
        }

        @NonNull
        static View findAncestorChild(@NonNull View descendant, @NonNull ViewGroup parent) {
            View directChild = descendant;
            View parentView = (View) directChild.getParent();
            while (!parentView.equals(parent)) {
                directChild = parentView;
                parentView = (View) directChild.getParent();
            }
            return directChild;
        }

        /**
         * Each frame writes the animated value into the view's layout params as a fixed pixel
         * height, which is why bindExpandableHolder resets the height to WRAP_CONTENT.
         */
        public static ValueAnimator createHeightAnimator(final View view, int start, int end,
                                                         final ExpandCollapseListener listener) {
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = height;
                    view.setLayoutParams(layoutParams);
                    if (listener != null) {
                        listener.onHeightChanged(height);
                    }
                }
            });
            return animator;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindExpandableHolder((ExpandableViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createExpandableViewHolder(viewGroup, viewType);
    }

    public ExpandableItemAdapter(Context context, RecyclerView recyclerView, int layoutId,
                                 int titleViewId, int contentViewId) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.layoutId = layoutId;
        this.titleViewId = titleViewId;
        this.contentViewId = contentViewId;
        expandedPositions = new ArrayList<>();
    }

    /**
     * Clears expandedPositions because the stored positions refer to the old list.
     */
    public void setItems(List<T> items) {
        this.items = items;
        expandedPositions.clear();
        notifyDataSetChanged();
    }

    public void setExpandCollapseListener(@Nullable ExpandCollapseListener listener) {
        this.expandCollapseListener = listener;
    }

    /**
     * Turns the limit on for good and collapses every row by clearing the record and rebinding; a
     * value of 0 or less still leaves expansion unlimited because of the maxExpandedCount > 0
     * check in toggleExpansion.
     */
    public void setMaxExpandedCount(int maxExpandedCount) {
        this.maxExpandedCount = maxExpandedCount;
        limitEnabled = true;
        expandedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null when the row for that position is not attached, since only the RecyclerView's
     * current children are searched.
     */
    public View getTitleView(int position) {
        View itemView = findItemView(position);
        if (itemView != null) {
            Object tag = itemView.getTag();
            if (tag instanceof ExpandableViewHolder) {
                return ((ExpandableViewHolder) tag).titleView;
            }
        }
        return null;
    }

    public View getContentView(int position) {
        View itemView = findItemView(position);
        if (itemView != null) {
            Object tag = itemView.getTag();
            if (tag instanceof ExpandableViewHolder) {
                return ((ExpandableViewHolder) tag).contentView;
            }
        }
        return null;
    }

    public ExpandableViewHolder createExpandableViewHolder(ViewGroup viewGroup, int viewType) {
        ViewGroup itemContainer = createItemContainer(viewGroup);
        ExpandableViewHolder holder = new ExpandableViewHolder(itemContainer);
        // getTitleView, getContentView and getContentContainer read the holder back from this tag.
        itemContainer.setTag(holder);
        holder.titleContainer = (ViewGroup) itemContainer.findViewById(titleViewId);
        holder.contentContainer = (ViewGroup) itemContainer.findViewById(contentViewId);
        return holder;
    }

    public void bindExpandableHolder(ExpandableViewHolder expandableHolder, int position) {
        View title = createTitleView(position, expandableHolder.titleView,
                expandableHolder.titleContainer);
        // A new title view is installed and the click listener attached only when createTitleView
        // returns a different view; a recycled holder keeps its listener, which stays bound to
        // that holder's own content container. The listener sits on the whole row, not only the
        // title.
        if (!title.equals(expandableHolder.titleView)) {
            expandableHolder.titleContainer.removeAllViews();
            expandableHolder.titleContainer.addView(title);
            TitleViewOnClickListener clickListener = new TitleViewOnClickListener(expandableHolder.contentContainer);
            expandableHolder.itemView.setOnClickListener(clickListener);
        }
        expandableHolder.titleView = title;

        View content = createContentView(position, expandableHolder.contentView,
                expandableHolder.contentContainer);
        if (!content.equals(expandableHolder.contentView)) {
            expandableHolder.contentContainer.removeAllViews();
            expandableHolder.contentContainer.addView(content);
        }
        expandableHolder.contentView = content;

        // Visibility is restored from expandedPositions, so a recycled container never keeps the
        // visibility it had.
        expandableHolder.contentContainer.setVisibility(expandedPositions.contains(position) ?
                View.VISIBLE : View.GONE);

        // toggleExpansion reads this tag to learn which adapter position the clicked container
        // currently shows.
        expandableHolder.contentContainer.setTag(position);
        ViewGroup.LayoutParams layoutParams = expandableHolder.contentContainer.getLayoutParams();
        // Animations leave a fixed height on the container, 0 after a collapse, so restoring
        // WRAP_CONTENT lets a reused container fit its new content.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        expandableHolder.contentContainer.setLayoutParams(layoutParams);
    }

    public abstract View createTitleView(int position, @Nullable View convertView,
                                         @NonNull ViewGroup viewGroup);

    public abstract View createContentView(int position, @Nullable View convertView,
                                           @NonNull ViewGroup viewGroup);

    private ViewGroup createItemContainer(@NonNull ViewGroup viewGroup) {
        // 0 means no layout resource, so the built-in two-frame RootView is used instead of
        // inflating one.
        if (layoutId == 0) {
            return new RootView(context);
        }
        return (ViewGroup) LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
    }

    private void toggleExpansion(@NonNull View contentContainer) {
        boolean willCollapse = contentContainer.getVisibility() == View.VISIBLE;
        // The limit applies only when expanding, only after setMaxExpandedCount, only for a
        // positive maximum, and only once the record already holds that many positions; for
        // example, with a maximum of 2 and [3, 7] expanded, tapping row 9 collapses 3 and leaves
        // [7, 9].
        boolean limitExpandedCount = limitEnabled && !willCollapse && maxExpandedCount > 0 && expandedPositions.size() >= maxExpandedCount;
        if (limitExpandedCount) {
            Integer earliestExpandedPosition = expandedPositions.get(0);
            int expandedIndex = findExpandedIndex(earliestExpandedPosition);
            View expandedContentView = getContentContainer(expandedIndex);
            // Passing the Integer object selects List.remove(Object), which removes the value
            // rather than the element at that index; the record changes even when the row is
            // off-screen and no animation runs.
            expandedPositions.remove(earliestExpandedPosition);
            if (expandCollapseListener != null) {
                expandCollapseListener.onCollapse(expandedIndex);
            }
            if (expandedContentView != null) {
                ExpandCollapseHelper.animateCollapse(expandedIndex, expandedContentView,
                        expandCollapseListener);
            }
        }
        Integer position = (Integer) contentContainer.getTag();
        int pendingIndex = findExpandedIndex(position);
        if (willCollapse) {
            // Removes by value as well, since position is an Integer.
            expandedPositions.remove(position);
            if (expandCollapseListener != null) {
                expandCollapseListener.onCollapse(pendingIndex);
            }
            ExpandCollapseHelper.animateCollapse(pendingIndex, contentContainer,
                    expandCollapseListener);
        } else {
            // The container must be attached and laid out here, because animateExpand reads its
            // parent's measured width.
            ExpandCollapseHelper.animateExpand(contentContainer, recyclerView);
            expandedPositions.add(position);
            if (expandCollapseListener != null) {
                expandCollapseListener.onExpand(pendingIndex);
            }
        }
    }

    /**
     * Returns the first adapter index whose getItemId equals the given value, or -1 when none
     * does; the listener callbacks and the off-screen container lookup receive this index.
     */
    private int findExpandedIndex(int position) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == position) {
                return i;
            }
        }
        return -1;
    }

    private View getContentContainer(int position) {
        View itemView = findItemView(position);
        if (itemView != null) {
            Object tag = itemView.getTag();
            if (tag instanceof ExpandableViewHolder) {
                return ((ExpandableViewHolder) tag).contentContainer;
            }
        }
        return null;
    }

    /**
     * Asks the layout manager for each attached child's adapter position and stops at the first
     * match, so a position that is off-screen yields null.
     */
    private View findItemView(int position) {
        View itemView = null;
        if (recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount() && itemView == null; i++) {
                View child = recyclerView.getChildAt(i);
                if (child != null) {
                    int pos = recyclerView.getLayoutManager().getPosition(child);
                    if (pos == position) {
                        itemView = child;
                    }
                }
            }
        } else {
            throw new IllegalStateException("Call RecyclerView on this ExpanableListItemAdapter!");
        }

        return itemView;
    }

    static class ExpandableViewHolder extends RecyclerView.ViewHolder {
        View contentView;
        View titleView;
        ViewGroup titleContainer;
        ViewGroup contentContainer;
        View spareView;

        public ExpandableViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Holds the content container of one holder, so a click toggles that holder's container
     * whatever position it is bound to at the time.
     */
    private class TitleViewOnClickListener implements View.OnClickListener {
        private final View contentContainer;

        private TitleViewOnClickListener(View contentContainer) {
            this.contentContainer = contentContainer;
        }

        @Override
        public void onClick(View view) {
            toggleExpansion(contentContainer);
        }
    }

    public long getAnimationDuration() {
        return animationDuration;
    }
}
