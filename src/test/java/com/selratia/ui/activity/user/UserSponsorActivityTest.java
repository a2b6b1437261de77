/*
 * Fills in and publishes a new meet-up on the sponsor form and checks what the backend stored.
 * Each test first clears FileProvider's cached paths, signs in, and opens the form only once it
 * shows the located district. The cover helper plays both the album and the crop screen: it
 * returns a picked photo, writes the cropped file itself and returns the crop result, after which
 * the form uploads the file. The pickers are driven through their dialog fragments, and the zoom
 * test overwrites the cropped file with pictures of known width to check the zoom shows the newest
 * cover.
 */
package com.selratia.ui.activity.user;

import static com.selratia.ui.CinemaScreens.dialogText;
import static com.selratia.ui.activity.sales.SalesScreens.awaitText;
import static com.selratia.ui.activity.sales.SalesScreens.locate;
import static com.selratia.ui.activity.user.Screens.awaitSignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.utils.DiskUser;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;
import com.selratia.Backend;
import com.selratia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

/** Publishing an activity: the form, its checks, the cover photo, the pickers, the location. */
@RunWith(RobolectricTestRunner.class)
public class UserSponsorActivityTest {

    /** Each test has its own data folder, while FileProvider keeps the first one's paths for the whole run. */
    @Before
    public void forgetFileProviderPaths() throws Exception {
        // sCache is FileProvider's private static cache; the setup fails with NoSuchFieldException
        // if the field is not there.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The form for a new meet-up, signed in as the certified account through the sign-in screen, else as a new sign-up. */
    private static UserSponsorActivity open(String phone) {
        // Location is set before the form opens, so the form can fill in its city and district.
        locate();
        // Only the certified account goes through the sign-in screen; others are signed up through
        // the backend directly.
        if (Backend.CERTIFIED_PHONE.equals(phone)) {
            awaitSignIn(phone, Backend.CERTIFIED_PASSWORD);
        } else {
            Backend.signIn(phone, "abc123");
        }
        UserSponsorActivity sponsor = Robolectric.buildActivity(UserSponsorActivity.class,
                new Intent().putExtra("TYPE", "3")).setup().get();
        awaitText(sponsor, "北京市 朝阳区");
        return sponsor;
    }

    /**
     * Sets the text directly, without any key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Picks day (from today) and hour:00 for the begin or end field through the date and time pickers. */
    private static void pickTime(UserSponsorActivity sponsor, int field, int day, int hour) {
        sponsor.findViewById(field).performClick();
        // Running the main looper shows the DATE dialog fragment, so it can be found by tag.
        ShadowLooper.idleMainLooper();
        Calendar c = Calendar.getInstance();
        // Calendar carries the offset across months and years: three days from Jan 30 is Feb 2,
        // and -1 is yesterday.
        c.add(Calendar.DAY_OF_MONTH, day);
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) sponsor.getSupportFragmentManager().findFragmentByTag("DATE")).getDialog();
        // The picker takes day, month and year in that order; the month goes in zero-based,
        // straight from Calendar.
        date.date(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
        date.findViewById(Dialog.ACTION_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the date opens the TIME dialog, found by its tag once the looper has run.
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) sponsor.getSupportFragmentManager().findFragmentByTag("TIME")).getDialog();
        time.hour(hour).minute(0);
        time.findViewById(Dialog.ACTION_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Takes a cover from the album: the picked photo is cropped (the crop screen writes the file) and uploaded. */
    private static void cover(UserSponsorActivity sponsor) throws Exception {
        sponsor.findViewById(R.id.btnImagCover).performClick();
        sponsor.findViewById(R.id.photo_library).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sponsor).getNextStartedActivityForResult();
        // The album answers with a content uri, and the form goes on to start the crop screen.
        shadowOf(sponsor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(sponsor).getNextStartedActivityForResult();
        // No crop screen runs here, so the test writes the cropped file at the path the form
        // reads.
        File clipped = new File(sponsor.getCacheDir(), "photo/activity_img.jpg");
        try (FileOutputStream out = new FileOutputStream(clipped)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // The crop result carries no data; the form reads the file it wrote to.
        shadowOf(sponsor).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The cover view appears only once the cropped file has been handled.
        Backend.await(() -> sponsor.findViewById(R.id.imagCover).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSignedInUserPublishesAMeetUpWithACoverPhoto() throws Exception {
        UserSponsorActivity sponsor = open(Backend.CERTIFIED_PHONE);
        shadowOf(sponsor).clickMenuItem(R.id.menu_post);
        // An empty title is refused first, as an error on the title field.
        assertEquals("请填写活动标题!", ((TextView) sponsor.findViewById(R.id.edtTheme)).getError().toString());

        type(sponsor, R.id.edtTheme, "长安夜话观后聊");
        cover(sponsor);

        pickTime(sponsor, R.id.txtTimeStart, 3, 19);
        pickTime(sponsor, R.id.txtTimeEnd, 3, 22);
        type(sponsor, R.id.edtAddres, "建国路88号");
        type(sponsor, R.id.edtDetail, "看完一起聊聊");
        type(sponsor, R.id.edtNum, "20");
        // The price field is enabled for the certified account only; the other test sees it
        // disabled.
        assertTrue(sponsor.findViewById(R.id.edtPrice).isEnabled());
        type(sponsor, R.id.edtPrice, "25.5");
        shadowOf(sponsor).clickMenuItem(R.id.menu_post);
        Backend.await(sponsor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sponsor).getResultCode());

        JSONArray own = Backend.start().users.get(DiskUser.getString(Backend.context(), "userId")).getJSONArray("activities");
        JSONObject saved = own.getJSONObject(own.size() - 1);
        assertEquals("长安夜话观后聊", saved.getString("title"));
        assertEquals("北京", saved.getString("city"));
        assertEquals("3", saved.getString("auditing"));
        // 25.5 is stored as 2550, a hundred times the typed price.
        assertEquals(2550, saved.getIntValue("price"));
        // 19:00 to 22:00 on the same day is 3 hours, 10800000 ms.
        assertEquals(3 * 3600000L, saved.getLongValue("endDate") - saved.getLongValue("beginDate"));
        // pics is "/image/" followed by the key of the uploaded file in the backend.
        assertTrue(Backend.start().files.containsKey(saved.getString("pics").substring("/image/".length())));
    }

    @Test
    public void aStartInThePastIsRefused() throws Exception {
        UserSponsorActivity sponsor = open("13900000502");
        assertFalse(sponsor.findViewById(R.id.edtPrice).isEnabled());
        type(sponsor, R.id.edtTheme, "补看");
        cover(sponsor);
        // A start one day ago must be refused when posting.
        pickTime(sponsor, R.id.txtTimeStart, -1, 19);
        pickTime(sponsor, R.id.txtTimeEnd, 1, 22);
        type(sponsor, R.id.edtAddres, "建国路88号");
        type(sponsor, R.id.edtDetail, "看完一起聊聊");
        type(sponsor, R.id.edtNum, "20");
        shadowOf(sponsor).clickMenuItem(R.id.menu_post);
        // The refusal is shown in a dialog, and the form stays open.
        assertEquals("开始时间要大于当前时间!", dialogText());
        assertFalse(sponsor.isFinishing());
    }

    /** Zooms the cover after the crop file is made a picture of this width. */
    private static int zoomedWidth(UserSponsorActivity sponsor, int width) throws Exception {
        // Writes a real PNG, width x 4, over the cropped file's path; only its width matters here.
        ImageIO.write(new BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), "png", new File(sponsor.getCacheDir(), "photo/activity_img.jpg"));
        sponsor.findViewById(R.id.imagCover).performClick();
        // The width of the bitmap the zoom view shows.
        return ((BitmapDrawable) sponsor.photoView.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void theZoomShowsTheNewCoverAfterAnotherUpload() throws Exception {
        UserSponsorActivity sponsor = open("13900000503");
        cover(sponsor);
        assertEquals(4, zoomedWidth(sponsor, 4));
        // The second cover must add exactly one upload before the zoom is checked again.
        int uploads = Backend.start().files.size();
        cover(sponsor);
        Backend.await(() -> Backend.start().files.size() == uploads + 1);
        Backend.settle();
        // The zoom shows the 8-wide picture, so it reads the newest file and not the first cover's
        // bitmap.
        assertEquals(8, zoomedWidth(sponsor, 8));
    }
}
