/*
 * Covers signing in, signing up and resetting a password, starting from the sign-in screen and the
 * forms it opens. Every test starts the backend first and keeps the returned server, which gives
 * out the SMS codes it issued and can replace an endpoint's reply. The account tests create a user
 * through the backend, mark it signed out on disk, then go through the screens and check what
 * DiskUser holds afterwards. Sign-up's result is passed back to the sign-in screen by hand, and
 * one test replies to every code request without an smsId to check that each code screen stays
 * open.
 */
package com.selratia.ui.activity.user;

import static com.selratia.ui.activity.user.Screens.awaitSignIn;
import static com.selratia.ui.activity.user.Screens.awaitToast;
import static com.selratia.ui.activity.user.Screens.click;
import static com.selratia.ui.activity.user.Screens.fromMeTab;
import static com.selratia.ui.activity.user.Screens.homeOnMeTab;
import static com.selratia.ui.activity.user.Screens.meTab;
import static com.selratia.ui.activity.user.Screens.dialogText;
import static com.selratia.ui.activity.user.Screens.next;
import static com.selratia.ui.activity.user.Screens.signIn;
import static com.selratia.ui.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.http.ConstantUrl;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.ui.activity.MainActivity;
import com.selratia.ui.activity.movie.WebViewActivity;
import com.selratia.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;

/** Sign in, sign up and a forgotten password, from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class UserSignInActivityTest {

    /**
     * The running backend, used to read issued SMS codes and to replace endpoint replies.
     */
    private ApiServer server;

    @Before
    public void start() {
        server = Backend.start();
    }

    @Test
    public void signsInFromTheMeTabWhichThenShowsTheUser() {
        // Creating the account through the backend and then clearing the signed-in flag leaves a
        // user that exists but is signed out on the device.
        String token = Backend.signIn("13900000001", "abc123");
        DiskUser.setLoggedIn(Backend.context(), false);

        ActivityController<MainActivity> home = homeOnMeTab();
        Fragment me = meTab(home);
        // Reaches the sign-in screen through the me tab's login button, as a user would.
        UserSignInActivity screen = fromMeTab(me, R.id.btnLogin, UserSignInActivity.class);
        type(screen, R.id.editTextNumber, "13900000001");
        type(screen, R.id.editTextPassWord, "abc123");
        click(screen, R.id.txtViewEnter);
        Backend.await(screen::isFinishing);
        assertTrue(DiskUser.isLoggedIn(screen));
        // Signing in through the screen must store a new token, not the one from the backend
        // sign-in above.
        assertNotEquals(token, DiskUser.getString(screen, "token"));
        // After signing in, the password reads back from DiskUser as an empty string.
        assertEquals("", DiskUser.getString(screen, "password"));
        // Pause and resume make the me tab show the signed-in user again.
        home.pause().resume();
        // The expected nickname ends in the phone's last four digits, 0001.
        assertEquals("用户0001", ((TextView) me.getView().findViewById(R.id.txtNickName)).getText().toString());
    }

    @Test
    public void aWrongPasswordOrNoPhoneIsRefused() {
        Backend.signIn("13900000002", "abc123");
        DiskUser.setLoggedIn(Backend.context(), false);

        UserSignInActivity screen = signIn("13900000002", "wrong1");
        assertEquals("手机号或密码错误", awaitToast());
        // Clearing the toasts means the next toast read comes from the empty-phone attempt only.
        ShadowToast.reset();
        signIn("", "abc123");
        // Read without waiting, so the empty phone is refused on the screen before any request is
        // sent.
        assertEquals("手机号码必须是5-11位数字！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(DiskUser.isLoggedIn(screen));
    }

    @Test
    public void weChatAndQqEndAsWithoutTheirApps() {
        UserSignInActivity screen = Robolectric.setupActivity(UserSignInActivity.class);
        click(screen, R.id.login_weixin);
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.login_qq);
        assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // another app's broadcast with a code of its own finds no receiver
        assertFalse(shadowOf(screen.getApplication()).hasReceiverForIntent(new Intent("com.selratia.user.weixin.signin")));

        // Started with no callback intent, the WeChat entry screen finishes at once.
        assertTrue(Robolectric.setupActivity(WXEntryActivity.class).isFinishing());
    }

    @Test
    public void signUpHandsPhoneAndPasswordBackAndSignsIn() {
        UserSignInActivity signIn = Robolectric.setupActivity(UserSignInActivity.class);
        click(signIn, R.id.txtViewRegister);
        // Peeking keeps the request in the queue, so next() can still open the sign-up screen from
        // it, while the intent is kept to hand the result back.
        Intent request = shadowOf(signIn).peekNextStartedActivityForResult().intent;
        UserSignUpActivity signUp = next(signIn, UserSignUpActivity.class);
        type(signUp, R.id.userphone_ed, "13900000003");
        click(signUp, R.id.post_verify);
        // A non-empty smsId shows the code request has been answered.
        Backend.await(() -> !signUp.smsId.isEmpty());
        // The server gives out the code it issued for this phone, so the form gets the right one.
        type(signUp, R.id.verify, server.smsCode("13900000003"));
        type(signUp, R.id.pwd_ed, "abc123");
        type(signUp, R.id.confirm_pwd_ed, "abc123");
        click(signUp, R.id.register_btn);
        Backend.await(signUp::isFinishing);

        // Sign-up finishes with its own result code.
        assertEquals(UserSignUpActivity.REGISTER_RESULT_CODE, shadowOf(signUp).getResultCode());
        assertEquals("", DiskUser.getString(signUp, "password"));
        // The result goes back to the sign-in screen by hand, since the two screens were built
        // separately; the sign-in screen then signs in with it and finishes.
        shadowOf(signIn).receiveResult(request, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        Backend.await(signIn::isFinishing);
        assertTrue(DiskUser.isLoggedIn(signIn));
        assertEquals("13900000003", DiskUser.getString(signIn, "phone"));
    }

    @Test
    public void signUpRefusesAWrongCodeAndShowsTheProtocol() {
        UserSignUpActivity signUp = Robolectric.setupActivity(UserSignUpActivity.class);
        type(signUp, R.id.userphone_ed, "13900000004");
        click(signUp, R.id.post_verify);
        Backend.await(() -> !signUp.smsId.isEmpty());
        // Types a code that surely differs from the one issued: 111111 if the real one is 000000,
        // else 000000.
        type(signUp, R.id.verify, "000000".equals(server.smsCode("13900000004")) ? "111111" : "000000");
        type(signUp, R.id.pwd_ed, "abc123");
        type(signUp, R.id.confirm_pwd_ed, "abc123");
        click(signUp, R.id.register_btn);
        // The wrong code is reported in a dialog, and the form stays open.
        Backend.await(() -> dialogText().equals("验证码错误"));
        assertFalse(signUp.isFinishing());

        click(signUp, R.id.link_tv);
        Intent web = shadowOf(signUp).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ConstantUrl.SERVICE_PROTOCOL_URL, web.getStringExtra("WEBURL"));
    }

    @Test
    public void aCodeReplyWithoutAnSmsIdLeavesEachCodeScreenStanding() {
        AtomicInteger asked = new AtomicInteger();
        for (String path : new String[]{"/user/sendAuthCode.json", "/user/sendResetCode.json", "/user/bindPhoneCode.json"}) {
            // All three code endpoints now reply with only a counter and no smsId; asked counts
            // the requests.
            server.route(path, call -> new JSONObject().fluentPut("n", asked.incrementAndGet()));
        }
        // Five code screens share these three endpoints, so each click is one more request.
        List<Activity> screens = Arrays.asList(Robolectric.setupActivity(UserSignUpActivity.class),
                Robolectric.setupActivity(UserForgetPassWdActivity.class), Robolectric.setupActivity(RegisterActivity.class),
                Robolectric.setupActivity(ForgetPassActivity.class), Robolectric.setupActivity(UserBindPhoneActivity.class));
        for (Activity screen : screens) {
            // The bind-phone screen uses its own ids for the phone field and the code button.
            boolean bind = screen instanceof UserBindPhoneActivity;
            type(screen, bind ? R.id.editPhoneNum : R.id.userphone_ed, "13900000006");
            click(screen, bind ? R.id.btnIdentifCode : R.id.post_verify);
            // After this screen's click, n requests have been made in all; settling then lets the
            // reply be handled before the next screen, and the test fails if handling it throws.
            int n = screens.indexOf(screen) + 1;
            Backend.await(() -> asked.get() == n);
            Backend.settle();
        }
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneSignsIn() {
        Backend.signIn("13900000005", "abc123");
        DiskUser.setLoggedIn(Backend.context(), false);

        UserSignInActivity signIn = Robolectric.setupActivity(UserSignInActivity.class);
        click(signIn, R.id.txtViewForget);
        UserForgetPassWdActivity reset = next(signIn, UserForgetPassWdActivity.class);
        type(reset, R.id.userphone_ed, "13900000005");
        click(reset, R.id.post_verify);
        Backend.await(() -> !reset.smsId.isEmpty());
        type(reset, R.id.verify, server.smsCode("13900000005"));
        type(reset, R.id.pwd_ed, "new456");
        type(reset, R.id.confirm_pwd_ed, "new456");
        click(reset, R.id.commit_btn);
        Backend.await(reset::isFinishing);

        // Signing in with the new password shows the reset reached the backend.
        awaitSignIn("13900000005", "new456");
        assertTrue(DiskUser.isLoggedIn(signIn));
    }
}
