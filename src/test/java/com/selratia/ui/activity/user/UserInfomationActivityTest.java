/*
 * Tests of the profile screen and the editors it opens, against the test backend. `open` signs in
 * through the sign-in screen, shows the home screen's me tab and opens the profile from it,
 * keeping the controller. `shownOnReturn` can then pause and resume the profile to refresh it.
 * Each test changes something in an editor and checks three places: the server's user record, the
 * values stored by `DiskUser` and what the profile shows afterwards. Other tests cover an expired
 * token, the head-photo camera and crop flow, the bind-phone countdown and the older profile
 * screen.
 */
package com.selratia.ui.activity.user;

import static com.selratia.ui.activity.user.Screens.awaitSignIn;
import static com.selratia.ui.activity.user.Screens.awaitToast;
import static com.selratia.ui.activity.user.Screens.click;
import static com.selratia.ui.activity.user.Screens.dialogText;
import static com.selratia.ui.activity.user.Screens.homeOnMeTab;
import static com.selratia.ui.activity.user.Screens.meTab;
import static com.selratia.ui.activity.user.Screens.next;
import static com.selratia.ui.activity.user.Screens.signIn;
import static com.selratia.ui.activity.user.Screens.started;
import static com.selratia.ui.activity.user.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;

/** The profile and the editors it opens: each change is saved on the server and shown on return. */
@RunWith(RobolectricTestRunner.class)
public class UserInfomationActivityTest {

    /**
     * The running server, that user's live record on it, and the profile's controller, all set by
     * `open`.
     */
    private ApiServer server;
    private JSONObject user;
    private ActivityController<UserInfomationActivity> profile;

    /** A user signed in through the sign-in screen, and the profile opened from the me tab. */
    private UserInfomationActivity open(String phone) {
        server = Backend.start();
        // A sign-in through the backend comes before the same phone and password are entered on
        // the sign-in screen.
        Backend.signIn(phone, "abc123");
        awaitSignIn(phone, "abc123");
        user = server.users.get(DiskUser.getString(Backend.context(), "userId"));
        Fragment me = meTab(homeOnMeTab());
        me.getView().findViewById(R.id.txtModifyInfo).performClick();
        // The controller is kept so `shownOnReturn` can drive the profile's lifecycle.
        profile = started(me.getActivity(), UserInfomationActivity.class);
        return profile.get();
    }

    /** Back on the profile after an editor. */
    private String shownOnReturn(int id) {
        // Pausing and resuming runs the profile's resume step again, which is when it shows values
        // changed in an editor.
        profile.pause().resume();
        return ((TextView) profile.get().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndSavesTheSex() {
        UserInfomationActivity screen = open("13900000011");
        assertEquals("用户0011", shownOnReturn(R.id.user_nickName));
        // The phone is shown with its last four digits masked: "13900000011" becomes
        // "1390000****".
        assertEquals("1390000****", shownOnReturn(R.id.user_phone));

        click(screen, R.id.switchButton);
        // The switch's change must be stored as sex "1" both in `DiskUser` and on the server.
        Backend.await(() -> "1".equals(DiskUser.getString(screen, "sex")));
        assertEquals("1", user.getString("sex"));
    }

    @Test
    public void aCallWithAnExpiredSignInPromptsToSignIn() {
        UserInfomationActivity screen = open("13900000016");
        // An unknown token makes the next call fail with the invalid-login dialog, whose positive
        // button opens the sign-in screen.
        DiskUser.putString(screen, "token", "expired");
        click(screen, R.id.switchButton);
        Backend.await(() -> screen.getString(R.string.invalid_login).equals(dialogText()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(UserSignInActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHeadPhotoIsClippedAndUploaded() throws Exception {
        UserInfomationActivity screen = open("13900000012");
        click(screen, R.id.userHeadLayout);
        // The camera item of the photo popup starts an image-capture request for a result.
        screen.popupWindow.getContentView().findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A successful camera result with no data leads the screen to start a crop request.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The clipped image is written by the test at the path the screen reads after cropping,
        // under the cache directory.
        File clipped = new File(screen.getCacheDir(), "photo/head_img.jpg");
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(clipped.toPath(), photo);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);

        Backend.await(() -> "修改成功".equals(dialogText()));
        // The upload is stored on the server as "head" plus the user id plus ".jpg", must match
        // the written bytes exactly, and the local file must be gone afterwards.
        assertArrayEquals(photo, server.files.get("head" + user.getString("userId") + ".jpg").bytes());
        assertFalse(clipped.exists());
    }

    @Test
    public void nickNameAndResidenceAreSavedAndShownOnReturn() {
        UserInfomationActivity screen = open("13900000013");
        click(screen, R.id.nickName_layout);
        UserModifyNameAgeActivity name = next(screen, UserModifyNameAgeActivity.class);
        type(name, R.id.edt_nickname_age, "影迷");
        shadowOf(name).clickMenuItem(R.id.txtMenu);
        // The name editor saves asynchronously, so this waits for `DiskUser` and then checks the
        // server and the profile.
        Backend.await(() -> "影迷".equals(DiskUser.getString(name, "nickName")));
        assertEquals("影迷", user.getString("nickName"));
        assertEquals("影迷", shownOnReturn(R.id.user_nickName));

        click(screen, R.id.age_layout);
        UserModifyNameAgeActivity age = next(screen, UserModifyNameAgeActivity.class);
        // An age of "0" is refused with the age-limit error on the field.
        type(age, R.id.edt_nickname_age, "0");
        shadowOf(age).clickMenuItem(R.id.txtMenu);
        assertEquals(age.getString(R.string.user_age_limit), ((TextView) age.findViewById(R.id.edt_nickname_age)).getError().toString());

        click(screen, R.id.addr_layout);
        UserModifyAddrActivity residence = next(screen, UserModifyAddrActivity.class);
        ((Spinner) residence.findViewById(R.id.spinProvince)).setSelection(2);
        Backend.settle();
        Spinner city = (Spinner) residence.findViewById(R.id.spinCity);
        city.setSelection(1);
        assertEquals("深圳市", ((TextView) city.getAdapter().getView(1, null, city).findViewById(android.R.id.text1)).getText().toString());
        type(residence, R.id.editAddres, "科技园");
        click(residence, R.id.btnSave);
        Backend.await(residence::isFinishing);
        // Province, city and street are stored separately and joined on the profile without
        // separators.
        assertEquals("广东省深圳市科技园", user.getString("province") + user.getString("city") + user.getString("address"));
        assertEquals("广东省深圳市科技园", shownOnReturn(R.id.user_addr));
    }

    @Test
    public void theChangedPasswordSignsInAndTheOldOneNoLonger() {
        UserInfomationActivity screen = open("13900000014");
        click(screen, R.id.password_layout);
        UserModifyPassWdActivity change = next(screen, UserModifyPassWdActivity.class);
        // A wrong current password is refused with a dialog, and the same form is then resent with
        // the right one.
        type(change, R.id.current_pwd_mod, "wrong1");
        type(change, R.id.new_pwd_mod, "new456");
        type(change, R.id.sure_pwd_mod, "new456");
        click(change, R.id.save_password);
        Backend.await(() -> "原密码错误".equals(dialogText()));
        type(change, R.id.current_pwd_mod, "abc123");
        click(change, R.id.save_password);
        Backend.await(() -> "密码修改成功".equals(dialogText()));

        // Marking the user signed out lets a new sign-in screen run; the old password must now
        // fail and the new one succeed.
        DiskUser.setLoggedIn(screen, false);
        signIn("13900000014", "abc123");
        assertEquals("手机号或密码错误", awaitToast());
        awaitSignIn("13900000014", "new456");
    }

    @Test
    public void aPhoneIsBoundFromThePhoneRow() {
        UserInfomationActivity screen = open("13900000015");
        click(screen, R.id.phone_layout);
        UserBindPhoneActivity bind = next(screen, UserBindPhoneActivity.class);
        type(bind, R.id.editPhoneNum, "13700000015");
        click(bind, R.id.btnIdentifCode);
        Backend.await(() -> bind.smsId != null);
        // Appending "0" to the code the server sent makes it wrong, and after the failure the bind
        // button must stay clickable.
        type(bind, R.id.editIdentifCode, server.smsCode("13700000015") + "0");
        click(bind, R.id.btnBindPhone);
        assertEquals("验证码错误", awaitToast());
        assertTrue(bind.findViewById(R.id.btnBindPhone).isClickable());
        // Clears the old toast so `awaitToast` waits for the next one instead of returning the
        // refusal again.
        ShadowToast.reset();
        type(bind, R.id.editIdentifCode, server.smsCode("13700000015"));
        click(bind, R.id.btnBindPhone);
        assertEquals("绑定成功", awaitToast());
        assertEquals("13700000015", user.getString("phone"));
        // The bound phone is shown masked on the profile after return.
        assertEquals("1370000****", shownOnReturn(R.id.user_phone));
    }

    @Test
    public void opensForAUserWithNoStoredHeadImage() {
        Backend.start();
        Backend.signIn("13900000017", "abc123");
        // Opened directly, with no signed-in screen flow and no stored head image, the profile
        // must still show the nickname.
        UserInfomationActivity screen = Robolectric.setupActivity(UserInfomationActivity.class);
        assertEquals("用户0017", ((TextView) screen.findViewById(R.id.user_nickName)).getText().toString());
    }

    @Test
    public void closingBindPhoneStopsItsCountdown() throws Exception {
        Backend.start();
        Backend.signIn("13900000018", "abc123");
        ActivityController<UserBindPhoneActivity> bind = Robolectric.buildActivity(UserBindPhoneActivity.class).setup();
        type(bind.get(), R.id.editPhoneNum, "13700000018");
        click(bind.get(), R.id.btnIdentifCode);
        Backend.await(() -> bind.get().smsId != null);
        // The screen is destroyed after the code was requested, and the button text is taken
        // afterwards as a baseline.
        bind.pause().stop().destroy();
        TextView button = (TextView) bind.get().findViewById(R.id.btnIdentifCode);
        String shown = button.getText().toString();
        // After 1.5 s and settling, unchanged text shows the countdown no longer updates the
        // button.
        Thread.sleep(1500);
        Backend.settle();
        assertEquals(shown, button.getText().toString());
    }

    @Test
    public void theOlderProfileShowsTheStoredSexAgainWhenTheChangeFails() {
        Backend.start();
        Backend.signIn("13900000019", "abc123");
        // With an invalid token the sex change fails, and the older screen must show its stored
        // sex again: switch off and "女".
        DiskUser.putString(Backend.context(), "token", "expired");
        UserDateActivity screen = Robolectric.setupActivity(UserDateActivity.class);
        click(screen, R.id.switchButton);
        Backend.await(() -> screen.getString(R.string.invalid_login).equals(dialogText()));
        assertFalse(screen.sexSwitch.isChecked());
        assertEquals("女", screen.sexText.getText().toString());
    }
}
