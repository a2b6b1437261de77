/*
 * Builds a horizontal row of tick views and colours or images them to show a float rating. The
 * constructor first reads XML attributes into fields, working out the value of one tick and the
 * split into whole and half ticks. It then adds one child per tick and paints them with
 * updateTicks. Child index i is tick i, so updateTicks, the click listener and setRating all rely
 * on children being added in order. Clicks and setRating change rating, fullTicks and hasHalfTick
 * together and then repaint. Only rating is saved and restored; the other two are recomputed from
 * it.
 */
package com.app.view.properratingbar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selratia.R;

/**
 * Rating bar whose ticks are either text symbols or drawables and which can
 * show whole and half ticks for the current rating.
 */

public class ProperRatingBar extends LinearLayout {

    /**
     * Current value, clamped to the range 0 to maxRating by readAttributes and setRating.
     */
    float rating;

    // Number of ticks in the rating bar.
    private int numStars;

    /**
     * Value represented by all ticks together; with maxRating 10 and 5 ticks, each tick stands for
     * 2.
     */
    private int maxRating;

    // The value of each tick
    float stepSize;


    /**
     * Shared by every image tick, but applied only when tickSize is non-zero.
     */
    private LinearLayout.LayoutParams tickLayoutParams;

    // The padding around a tick in px.
    private int tickPadding;

    private String symbolicText;

    // Text size of the symbolic ticks in px
    private int symbolicTextSize;

    private int tickSize;

    // Whether to use text or image ticks.
    private boolean useTextTicks = false;

    /**
     * All three drawables must be set for image ticks; if any one is null, text ticks are used
     * instead.
     */
    private Drawable emptyDrawable;

    private Drawable fullDrawable;

    private Drawable halfDrawable;

    private int symbolicColor;
    private int symbolicEmptyColor;
    private int symbolicTypefaceStyle;
    /**
     * When true, ticks get click listeners and readAttributes never shows a half tick; setRating
     * still may.
     */
    private boolean isIndicator;

    /**
     * Number of ticks drawn as full: rating divided by stepSize, truncated.
     */
    int fullTicks;
    /**
     * Drawn only for image ticks; text ticks have no half state.
     */
    private boolean hasHalfTick;

    /**
     * Notified after a click changes the rating; null means no one is told.
     */
    RatingListener ratingListener = null;

    private static final int DEFAULT_NUM_STARS = 5;
    private static final int DEFAULT_RATING = 3;
    private static final boolean DEFAULT_IS_INDICATOR = false;
    private static final int DEFAULT_SYMBOLIC_STRING_RES = R.string.prb_default_symbolic_string;
    private static final int DEFAULT_SYMBOLIC_TEXT_SIZE_RES = R.dimen.prb_symbolic_tick_default_text_size;
    private static final int DEFAULT_TYPEFACE_STYLE = Typeface.NORMAL;
    private static final int DEFAULT_SYMBOLIC_COLOR = Color.BLACK;         // for selected ticks
    private static final int DEFAULT_EMPTY_COLOR = Color.GRAY;             // for non-selected ticks
    private static final int DEFAULT_TICK_SPACING_RES = R.dimen.prb_drawable_tick_default_spacing;


    public ProperRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
        initTicks(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProperRatingBar);

        numStars = typedArray.getInt(R.styleable.ProperRatingBar_prb_totalTicks, DEFAULT_NUM_STARS);

        maxRating = typedArray.getInt(R.styleable.ProperRatingBar_prb_maxRating, DEFAULT_NUM_STARS);

        rating = typedArray.getFloat(R.styleable.ProperRatingBar_prb_defaultRating, DEFAULT_RATING);
        isIndicator = typedArray.getBoolean(R.styleable.ProperRatingBar_prb_clickable, DEFAULT_IS_INDICATOR);
        // Example: prb_maxRating 10 and prb_totalTicks 5 give a stepSize of 2.0.
        stepSize = (maxRating * 1.0f) / numStars;

        if (rating > maxRating)
            rating = maxRating;

        if (rating < 0)
            rating = 0;

        // Trace: rating 7 with stepSize 2 gives fullTicks 3 and a remainder of 1, which is at
        // least half a step, so the tick at index 3 becomes the half tick.
        fullTicks = (int) (rating / stepSize);

        if (!isIndicator) {
            if (rating - (fullTicks * stepSize) >= (stepSize / 2)) {
                hasHalfTick = true;
            } else {
                hasHalfTick = false;
            }
        } else {
            hasHalfTick = false;
        }

        // getString returns null when the attribute is absent, hence the fallback to the default
        // string resource.
        symbolicText = typedArray.getString(R.styleable.ProperRatingBar_prb_symbolicTick);

        if (symbolicText == null)
            symbolicText = context.getString(DEFAULT_SYMBOLIC_STRING_RES);

        final Resources res = context.getResources();

        symbolicTextSize = typedArray.getDimensionPixelSize(R.styleable.ProperRatingBar_android_textSize,
                res.getDimensionPixelOffset(DEFAULT_SYMBOLIC_TEXT_SIZE_RES));

        // 0 means unset and leaves image ticks at their natural size.
        tickSize = typedArray.getDimensionPixelSize(R.styleable.ProperRatingBar_prb_tickSize, 0);

        tickLayoutParams = new LinearLayout.LayoutParams(tickSize, tickSize);

        symbolicTypefaceStyle = typedArray.getInt(R.styleable.ProperRatingBar_android_textStyle, Typeface.NORMAL);

        symbolicColor = typedArray.getColor(R.styleable.ProperRatingBar_prb_symbolicTickColor, DEFAULT_SYMBOLIC_COLOR);

        symbolicEmptyColor = typedArray.getColor(R.styleable.ProperRatingBar_prb_symbolicTickEmptyColor, DEFAULT_EMPTY_COLOR);

        emptyDrawable = typedArray.getDrawable(R.styleable.ProperRatingBar_prb_tickEmptyDrawable);
        fullDrawable = typedArray.getDrawable(R.styleable.ProperRatingBar_prb_tickFullDrawable);
        halfDrawable = typedArray.getDrawable(R.styleable.ProperRatingBar_prb_tickHalfDrawable);

        tickPadding = typedArray.getDimensionPixelOffset(R.styleable.ProperRatingBar_prb_tickSpacing,
                res.getDimensionPixelOffset(DEFAULT_TICK_SPACING_RES));

        // One missing drawable switches every tick to text.
        if (emptyDrawable == null || fullDrawable == null || halfDrawable == null)
            useTextTicks = true;

        // The TypedArray is recycled only after every attribute has been read from it.
        typedArray.recycle();
    }

    private void initTicks(Context context) {
        for (int i = 0; i < numStars; i++) {
            addTick(context, i);
        }

        updateTicks();
    }

    private void addTick(Context context, int i) {
        if (useTextTicks)
            addTextTick(context, i);
        else
            addImageTick(context, i);
    }

    private void addTextTick(Context context, int i) {
        TextView tick = new TextView(context);

        tick.setText(symbolicText);

        tick.setTextSize(TypedValue.COMPLEX_UNIT_PX, symbolicTextSize);

        // NORMAL leaves the TextView's own typeface untouched.
        if (symbolicTypefaceStyle != Typeface.NORMAL)
            tick.setTypeface(Typeface.DEFAULT, symbolicTypefaceStyle);

        // The tag stores the tick's index, so the shared click listener can tell which tick was
        // pressed.
        if (isIndicator) {
            tick.setTag(R.id.prb_child_tag_id, i);
            tick.setOnClickListener(tickClickListener);
        }

        addView(tick);
    }

    private void addImageTick(Context context, int i) {
        ImageView tick = new ImageView(context);

        if (tickSize != 0)
            tick.setLayoutParams(tickLayoutParams);

        // The padding applies on all four sides, so the gap between two image ticks is twice
        // tickPadding.
        tick.setPadding(tickPadding, tickPadding, tickPadding, tickPadding);

        if (isIndicator) {
            tick.setTag(R.id.prb_child_tag_id, i);
            tick.setOnClickListener(tickClickListener);
        }

        addView(tick);
    }

    private View.OnClickListener tickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tag holds the zero-based index set in addTextTick or addImageTick.
            final int ratingNum = (int) view.getTag(R.id.prb_child_tag_id);

            // Clicking index 2 with stepSize 2 sets rating 6 and fullTicks 3, filling ticks 0
            // through 2.
            rating = (ratingNum + 1) * stepSize;
            fullTicks = (int) (rating / stepSize);
            // a clicked rating is always a whole number of ticks
            hasHalfTick = false;

            // Repaints before notifying, so the listener sees the bar already updated and can read
            // getRating.
            updateTicks();
            if(ratingListener != null)
                ratingListener.onRatePicked(ProperRatingBar.this);
        }
    };

    // Shows the ticks up to the current rating as full, the rest as empty,
    // and the half tick for image ticks if needed.
    final void updateTicks() {
        for (int i = 0; i < numStars; i++) {
            if (useTextTicks) {
                // Ticks with an index below fullTicks are full; with fullTicks 3, indices 0 to 2
                // are full and the rest empty.
                setTextTick((TextView) getChildAt(i), i <= fullTicks - 1);
            } else {
                setImageTick((ImageView) getChildAt(i), i <= fullTicks - 1, false);
            }
        }

        if (hasHalfTick && !useTextTicks) {
            // Runs after the loop, so the half image overwrites the empty image already set at
            // index fullTicks.
            setImageTick((ImageView) getChildAt(fullTicks), true, true);
        }
    }

    /**
     * A full tick with half set shows halfDrawable; half is ignored when full is false.
     */
    private void setImageTick(ImageView tickImage, boolean full, boolean half) {
        if (full) {
            if (half) {
                tickImage.setImageDrawable(halfDrawable);
            } else {
                tickImage.setImageDrawable(fullDrawable);
            }
        } else {
            tickImage.setImageDrawable(emptyDrawable);
        }
    }

    private void setTextTick(TextView tickText, boolean full) {
        if (full) {
            tickText.setTextColor(symbolicColor);
        } else {
            tickText.setTextColor(symbolicEmptyColor);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // Only the rating is saved; tick count, colours and drawables come back from the XML
        // attributes when the view is rebuilt.
        ss.rating = rating;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not produced by onSaveInstanceState go straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // setRating clamps the value again, recomputes full and half ticks, then repaints.
        setRating(ss.rating);
    }

    @Nullable
    public RatingListener getListener(){
        return ratingListener;
    }

    public void setListener(RatingListener listener){
        this.ratingListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Same effect as setListener(null).
     */
    public void clearListener(){
        ratingListener = null;
    }

    public float getRating(){
        return rating;
    }

    /**
     * Unlike readAttributes, this computes half ticks whatever isIndicator is. Example:
     * setRating(5) with stepSize 2 gives fullTicks 2 and a remainder of 1, so it shows two full
     * ticks and a half third.
     */
    public void setRating(float rating){
        if(rating > maxRating)
            rating = maxRating;

        if(rating < 0)
            rating = 0;

        this.rating = rating;

        fullTicks = (int) (rating / stepSize);

        if (rating - (fullTicks * stepSize) >= (stepSize / 2)) {
            hasHalfTick = true;
        } else {
            hasHalfTick = false;
        }

        updateTicks();
    }

    /**
     * Parcels the rating after the superclass state.
     */
    static class SavedState extends BaseSavedState {
        float rating;

        SavedState(Parcelable superState){
            super(superState);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * Reads in the same order writeToParcel writes: superclass state first, then the float.
         */
        private SavedState(Parcel in){
            super(in);
            rating = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(rating);
        }
    }
}
