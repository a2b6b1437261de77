/*
 * Static helpers shared by the account-screen tests: typing into fields, tapping views, reading
 * the latest dialog or toast, and opening the screens an activity started. `started` drains an
 * activity's queue of started intents until one targets the wanted class. It builds that screen
 * from the same intent, so extras reach it as the app sent them. `signIn` starts the backend
 * before building the sign-in screen, and `awaitSignIn` builds on it by waiting until that screen
 * finishes.
 */
package com.selratia.ui.activity.user;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Test support for the account screens: typing, taps, what they show, and the screens they start. */
public final class Screens {

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The message of the latest dialog, "" if none. */
    static String dialogText() {
        Object dialog = ShadowDialog.getLatestDialog();
        // Only a `MaterialDialog` counts; no dialog, or a dialog of another kind, gives "".
        return dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getContentView().getText().toString() : "";
    }

    /** Waits for a toast and returns its text. */
    static String awaitToast() {
        // Toasts can come from asynchronous calls, so this polls through `Backend.await` until one
        // exists and then reads it; an older toast satisfies the wait at once unless the toasts
        // are reset first.
        Backend.await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the next screen of this type that screen started, with the intent it sent. */
    static <T extends Activity> T next(Activity screen, Class<T> type) {
        return started(screen, type).get();
    }

    static <T extends Activity> ActivityController<T> started(Activity screen, Class<T> type) {
        Intent intent;
        // Each call consumes one started intent, so intents for other classes ahead of the match
        // are dropped from the queue.
        do {
            intent = shadowOf(screen).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        // A null intent here means the queue ran out without any start of the wanted class.
        assertNotNull(type.getName() + " started", intent);
        // `setup` drives the new activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A new home screen showing its me tab. */
    static ActivityController<MainActivity> homeOnMeTab() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        click(home.get(), R.id.tab_user);
        // Lets the tab switch run, so the fragment exists when `meTab` looks it up.
        ShadowLooper.idleMainLooper();
        return home;
    }

    static Fragment meTab(ActivityController<MainActivity> home) {
        // The me tab is found by the fragment tag "tab4"; this returns null if the tab was never
        // shown.
        return home.get().getSupportFragmentManager().findFragmentByTag("tab4");
    }

    /** Taps a row of the me tab and opens the screen it starts. */
    static <T extends Activity> T fromMeTab(Fragment me, int row, Class<T> type) {
        me.getView().findViewById(row).performClick();
        return next(me.getActivity(), type);
    }

    /** Types phone and password into a new sign-in screen (the app pointed at the server) and taps sign-in. */
    static UserSignInActivity signIn(String phone, String password) {
        // The backend is started before the screen exists, so the screen's first requests go to
        // it.
        Backend.start();
        UserSignInActivity screen = Robolectric.setupActivity(UserSignInActivity.class);
        type(screen, R.id.editTextNumber, phone);
        type(screen, R.id.editTextPassWord, password);
        click(screen, R.id.txtViewEnter);
        return screen;
    }

    /** Signs in through the sign-in screen and waits until it closed. */
    public static void awaitSignIn(String phone, String password) {
        UserSignInActivity screen = signIn(phone, password);
        // Finishing is how the sign-in screen reports success, so this waits for that rather than
        // for a toast.
        Backend.await(screen::isFinishing);
    }
}
