package com.selratia.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selratia.Backend;
import com.selratia.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test support for the account screens: typing, taps, what they show, and the screens they start. */
final class Screens {

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The message of the latest dialog, "" if none. */
    static String dialogText() {
        Object dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getContentView().getText().toString() : "";
    }

    /** Waits for a toast and returns its text. */
    static String awaitToast() {
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the screen that screen started last, with the intent it sent. */
    static <T extends Activity> T next(Activity screen, Class<T> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types phone and password into a new sign-in screen and taps sign-in. */
    static UserSignInActivity signIn(String phone, String password) {
        UserSignInActivity screen = Robolectric.setupActivity(UserSignInActivity.class);
        type(screen, R.id.editTextNumber, phone);
        type(screen, R.id.editTextPassWord, password);
        click(screen, R.id.txtViewEnter);
        return screen;
    }

    /** Signs in through the sign-in screen and waits until it closed. */
    static void awaitSignIn(String phone, String password) {
        UserSignInActivity screen = signIn(phone, password);
        Backend.await(screen::isFinishing);
    }
}
