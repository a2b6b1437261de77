/*
 * Opens a real UserSignUpActivity and feeds Volley errors straight to its BaseErrorListener, then
 * reads the latest MaterialDialog to check the message chosen for each status and where its
 * positive button leads. Bodies are UTF-8 bytes inside a NetworkResponse with no headers.
 */
package com.app.base.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.app.utils.DiskUser;
import com.selratia.R;
import com.selratia.ui.activity.user.UserBindPhoneActivity;
import com.selratia.ui.activity.user.UserSignInActivity;
import com.selratia.ui.activity.user.UserSignUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The base screens' answer to a failed call, by status: the dialog shown and where its button leads. */
@RunWith(RobolectricTestRunner.class)
public class BaseErrorListenerTest {

    private UserSignUpActivity screen;

    @Before
    public void open() {
        screen = Robolectric.setupActivity(UserSignUpActivity.class);
    }

    /**
     * BaseErrorListener is an inner class, so it is created on the screen instance, and the dialog
     * it shows is found through Robolectric's latest-dialog record.
     */
    private MaterialDialog failWith(VolleyError error) {
        screen.new BaseErrorListener().onErrorResponse(error);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private MaterialDialog failWith(int status, String body) {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        return failWith(new VolleyError(new NetworkResponse(status, data, Collections.<String, String>emptyMap(), false)));
    }

    private String text(int id) {
        return screen.getString(id);
    }

    /**
     * No response reads as a network error; 404 and 500 use their own strings whatever the body; a
     * 400 shows the body's msg, and a body that is not JSON gives the parser-error text.
     */
    @Test
    public void eachStatusShowsItsMessage() {
        assertEquals(text(R.string.error_network), failWith(new VolleyError()).getContentView().getText().toString());
        assertEquals(text(R.string.error_404), failWith(404, "").getContentView().getText().toString());
        assertEquals(text(R.string.error_500), failWith(500, "").getContentView().getText().toString());
        assertEquals("验证码错误", failWith(400, "{\"msg\":\"验证码错误\"}").getContentView().getText().toString());
        assertEquals(text(R.string.error_parser_json), failWith(400, "<html>").getContentView().getText().toString());
    }

    /**
     * With no token stored, 401 says the user is not logged in; once a token is saved it says the
     * login is invalid, and the button opens the sign-in screen.
     */
    @Test
    public void unauthorizedPromptsToSignIn() {
        MaterialDialog prompt = failWith(401, "{}");
        assertEquals(text(R.string.no_login), prompt.getContentView().getText().toString());

        DiskUser.putString(screen, "token", "expired");
        prompt = failWith(401, "{}");
        assertEquals(text(R.string.invalid_login), prompt.getContentView().getText().toString());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(UserSignInActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The -207 status gets the bind-phone text, and its button opens UserBindPhoneActivity.
     */
    @Test
    public void anUnboundPhonePromptsToBindIt() {
        MaterialDialog prompt = failWith(-207, "");
        assertEquals(text(R.string.bind_phone), prompt.getContentView().getText().toString());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(UserBindPhoneActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
