/*
 * Checks that a BaseDelayActivity subclass which sets its layout in onCreate has onContentSet
 * called exactly once by the time Robolectric has set the activity up.
 */
package com.app.base.app;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.selratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A delay screen's set-up hook after its layout is set. */
@RunWith(RobolectricTestRunner.class)
public class BaseDelayActivityTest {

    public static class Counted extends BaseDelayActivity {
        /**
         * Incremented by each hook call and read by the test after setup.
         */
        int contentSets;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.recycler_footer);
        }

        @Override
        protected void onContentSet() {
            contentSets++;
        }
    }

    @Test
    public void settingTheLayoutRunsTheHookOnce() {
        assertEquals(1, Robolectric.setupActivity(Counted.class).contentSets);
    }
}
