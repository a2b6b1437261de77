/*
 * Starts the about screen under Robolectric and checks that its content view shows the version
 * line, matched character for character.
 */
package com.selratia.ui.activity.common;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.selratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsTheVersion() {
        AboutUsActivity screen = Robolectric.setupActivity(AboutUsActivity.class);
        // The match is exact, so a change to the version number or to its prefix in the text
        // resources fails this test.
        assertEquals("当前版本 1.0", ((TextView) screen.findViewById(R.id.about_us_content)).getText().toString());
    }
}
