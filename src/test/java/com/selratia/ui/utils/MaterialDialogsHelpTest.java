/*
 * Shows the shared waiting dialog through MaterialDialogsHelp on a bare Activity and dismisses it,
 * checking its state through Robolectric's latest-dialog record.
 */
package com.selratia.ui.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The shared waiting dialog, which no screen shows today. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDialogsHelpTest {

    @Test
    public void theWaitingDialogStaysUntilDismissed() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MaterialDialogsHelp.showProgress(activity, "加载中");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // dismissProgress is given no dialog or activity. The check after it reads the same latest
        // dialog, which must now be hidden.
        MaterialDialogsHelp.dismissProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
