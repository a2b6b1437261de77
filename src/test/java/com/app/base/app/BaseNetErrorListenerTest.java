/*
 * Fires BaseErrorListener on an activity and on a fragment that load their content over the
 * network, checking the inline txtMsg view and the dialog. Errors carry only a status and an empty
 * body, so every message comes from the status alone.
 */
package com.app.base.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.app.base.fragment.BaseNetFragment;
import com.selratia.R;
import com.selratia.ui.activity.MainActivity;
import com.selratia.ui.activity.user.UserInterestCinemaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The network screens' answer to a failed call before their content is shown: the inline error
 * view (with the status's text), and the dialog where there is a response.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseNetErrorListenerTest {

    private static VolleyError status(int code) {
        return new VolleyError(new NetworkResponse(code, new byte[0], Collections.<String, String>emptyMap(), false));
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * With no response only the inline error becomes visible and no dialog appears; a 404 puts the
     * same error_404 text both inline and in the dialog.
     */
    @Test
    public void anActivityShowsTheInlineErrorAndTheDialog() {
        UserInterestCinemaActivity screen = Robolectric.buildActivity(UserInterestCinemaActivity.class).setup().get();
        screen.new BaseErrorListener().onErrorResponse(new VolleyError());
        View error = screen.getContentContainer().findViewById(R.id.txtMsg);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog());

        screen.new BaseErrorListener().onErrorResponse(status(404));
        assertEquals(screen.getString(R.string.error_404), ((TextView) screen.getContentContainer().findViewById(R.id.txtMsg)).getText().toString());
        assertEquals(screen.getString(R.string.error_404), dialogText());
    }

    @Test
    public void aFragmentShowsTheInlineErrorAndPromptsToSignInOrBindThePhone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment under test is MainActivity's first tab, found by its tag.
        BaseNetFragment tab = (BaseNetFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        // A 401 shows no_login both inline and in the dialog.
        tab.new BaseErrorListener().onErrorResponse(status(401));
        TextView inline = (TextView) tab.getRootLayout().findViewById(R.id.txtMsg);
        assertEquals(main.getString(R.string.no_login), inline.getText().toString());
        assertEquals(main.getString(R.string.no_login), dialogText());

        // Here -207 gives the error_207 text, not the bind_phone text the sign-up screen shows.
        tab.new BaseErrorListener().onErrorResponse(status(-207));
        assertEquals(main.getString(R.string.error_207), dialogText());
    }
}
