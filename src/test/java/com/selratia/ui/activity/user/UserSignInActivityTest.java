package com.selratia.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserSignInActivityTest {

    @Test
    public void signsInWithPhoneAndPassword() {
        ApiServer server = Backend.start();
        String token = Backend.signIn("13800000001", "abc123");
        DiskUser.setLoggedIn(Backend.context(), false);

        UserSignInActivity activity = Robolectric.setupActivity(UserSignInActivity.class);
        ((EditText) activity.findViewById(R.id.editTextNumber)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.editTextPassWord)).setText("abc123");
        activity.findViewById(R.id.txtViewEnter).performClick();

        Backend.await(activity::isFinishing);
        assertTrue(DiskUser.isLoggedIn(activity));
        assertEquals(false, token.equals(DiskUser.getString(activity, "token")));
    }
}
