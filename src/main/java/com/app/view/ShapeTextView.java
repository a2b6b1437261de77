/*
 * A TextView that, when no background comes from layout, builds its own rounded background for the
 * disabled, pressed and normal states and sets white, centered text.
 */
package com.app.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.selratia.R;

/**
 * 圆角纯色背景的文字按钮: 按下时深色，不可用时灰色
 */
public class ShapeTextView extends TextView {

    public ShapeTextView(Context context) {
        this(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background set in XML is kept, and then text color and gravity are left as given too.
        if (getBackground() == null) {
            StateListDrawable states = new StateListDrawable();
            // StateListDrawable uses the first matching entry, so disabled wins over pressed and
            // the empty state set is the fallback; the order of these calls matters.
            states.addState(new int[]{-android.R.attr.state_enabled}, shape(getResources().getColor(R.color.gray9)));
            states.addState(new int[]{android.R.attr.state_pressed}, shape(0xFFB71C1C));
            states.addState(new int[0], shape(getResources().getColor(R.color.topBarColor)));
            setBackgroundDrawable(states);
            setTextColor(getResources().getColor(R.color.white));
            setGravity(Gravity.CENTER);
        }
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The corner radius is 4dp converted to pixels by the screen density.
        drawable.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        return drawable;
    }
}
