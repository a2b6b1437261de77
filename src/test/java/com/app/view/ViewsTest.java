/*
 * Builds three library views directly from a Robolectric attribute set, as inflating a layout
 * would, and checks what they show after construction or layout. Native graphics mode gives real
 * text measurement, so where lines break depends on actual glyph widths at the fixed 300-pixel
 * width.
 */
package com.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.view.properratingbar.ProperRatingBar;
import com.selratia.Backend;
import com.selratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The library views built as a layout builds them: the area menu, the folding text, the text-tick rating bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    @Test
    public void theAreaMenuFromALayoutListsTheProvinces() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        CascadingMenuView menu = new CascadingMenuView(Backend.context(), attrs);
        // An empty attribute set is enough; the list already holds the provinces once the menu is
        // constructed.
        assertTrue(((ListView) menu.findViewById(R.id.listView)).getAdapter().getCount() > 0);
    }

    private static void measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 300, view.getMeasuredHeight());
    }

    @Test
    public void foldedTextTakesNewTextAndAShortFirstLine() {
        FoldableTextView text = new FoldableTextView(Backend.context());
        text.setLayoutParams(new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setFoldTexts("", "更多", false);
        text.setFoldLines(1, null);
        text.setText(new SpannableString("一二三四五六七八九十 一二三四五六七八九十 一二三四五六七八九十 一二三四五六七八九十"), TextView.BufferType.SPANNABLE);
        // Each text gets two measure-and-layout passes, so any change the view makes to itself
        // during the first pass is laid out too.
        measure(text);
        measure(text);
        text.setText(new SpannableString("甲\n乙\n丙"), TextView.BufferType.SPANNABLE);
        measure(text);
        measure(text);
        // After the three short lines replace the long text, the view shows only the second fold
        // text.
        assertEquals("更多", text.getText().toString());
    }

    @Test
    public void selectedTextTicksTakeTheTickColour() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.prb_defaultRating, "3")
                .addAttribute(R.attr.prb_symbolicTickColor, "#ff0000")
                .addAttribute(R.attr.prb_symbolicTickEmptyColor, "#0000ff").build();
        ProperRatingBar bar = new ProperRatingBar(Backend.context(), attrs);
        // A default rating of 3 colours ticks 0 to 2 with the tick colour; tick 3 takes the empty
        // colour.
        assertEquals(Color.RED, ((TextView) bar.getChildAt(2)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) bar.getChildAt(3)).getCurrentTextColor());
    }
}
