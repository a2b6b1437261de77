/*
 * Exercises the settings screen against the test backend. Each test starts the backend, and open()
 * builds a fresh SettingActivity. Because every open() is a new instance, what one instance saved
 * can be checked on the next. DownloadApkService tests start the service by hand from a recorded
 * or built intent. They then poll started activities for the install intent and read the
 * downloaded file through its data path. Sign-out and server-list tests check the values the
 * screen writes to DiskUser and the EventBus string it posts. The server-list test also switches
 * BuildConfig.DEBUG off before a final backend restart.
 */
package com.selratia.ui.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.BuildConfig;
import com.app.http.ConstantUrl;
import com.app.utils.DiskUser;
import com.selratia.Backend;
import com.selratia.R;
import com.selratia.download.DownloadApkService;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.sun.net.httpserver.HttpServer;
import com.selratia.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import de.greenrobot.event.EventBus;

/** The settings screen the me tab opens: push, cache, share, update, sign-out and the debug server list. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The application context the backend gives; services, notifications, started activities and
     * toasts are all read through it.
     */
    private Application app;

    @Before
    public void pointAppAtServer() {
        Backend.start();
        app = (Application) Backend.context();
    }

    /**
     * Always builds a new screen, so a test that calls this twice sees only what the first screen
     * saved.
     */
    private SettingActivity open() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // the debug server list selects its entry when laid out
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return screen;
    }

    @Test
    public void pushChoiceIsKept() {
        CompoundButton push = (CompoundButton) open().findViewById(R.id.switchButton);
        assertTrue(push.isChecked());
        // The second open() builds a new screen, so a switch that reads unchecked there proves the
        // choice was saved and not just held by the first view.
        push.performClick();
        assertFalse(((CompoundButton) open().findViewById(R.id.switchButton)).isChecked());
    }

    @Test
    public void clearsTheCache() throws Exception {
        // 4096 bytes in the cache directory make the shown size something other than 0KB before
        // the clear.
        File cached = new File(app.getCacheDir(), "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity screen = open();
        TextView size = (TextView) screen.findViewById(R.id.setting_clear_cache_text);
        assertFalse("0KB".equals(size.getText().toString()));
        screen.findViewById(R.id.setting_clear_cache_layout).performClick();
        // The label resets at once, while removal of the file is waited for, because it can finish
        // after the click returns.
        assertEquals(screen.getString(R.string.setting_cache), size.getText().toString());
        Backend.await(() -> !cached.exists());
    }

    @Test
    public void sharesThroughThePlatformPanel() {
        open().findViewById(R.id.setting_push_layout).performClick();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // The panel offers six platforms. Under Robolectric none of their apps is installed, so
        // tapping item 0 or item 2 shows a toast saying that app is missing.
        assertEquals(6, panel.getListView().getAdapter().getCount());
        shadowOf(panel).clickOnItem(0);
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        shadowOf(panel).clickOnItem(2);
        assertEquals("没有安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSignInAnswerReachesTheHandlerOfItsRequest() {
        SettingActivity screen = open();
        screen.findViewById(R.id.setting_push_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        List<Integer> answered = new ArrayList<>();
        // An anonymous handler records each request code it is called back with. Registering it
        // through addToSocialSDK is how the screen's onActivityResult can reach it.
        new QZoneSsoHandler(screen, "id", "key") {
            @Override
            public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
                answered.add(requestCode);
            }
        }.addToSocialSDK();
        // The result must reach the handler once, with the request code it was sent under, and
        // must not be dropped or handled twice.
        screen.onActivityResult(5657, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(5657), answered);
    }

    @Test
    public void aDownloadOfUnknownLengthIsInstalledOnceWhole() throws Exception {
        // 64 << 10 is 65536 bytes, enough to be streamed in more than one chunk.
        byte[] apk = new byte[64 << 10];
        // Port 0 lets the system pick a free port, which is read back below to build the download
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no content length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            Intent start = new Intent(app, DownloadApkService.class).putExtra("VERSION", "2")
                    .putExtra("URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk");
            // Started services do not run by themselves under Robolectric, so the test builds the
            // service and delivers the start command itself.
            Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
            Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
            // Settling after the first install intent gives a duplicate start the chance to appear
            // before the check that none did.
            Backend.settle();
            Intent install = shadowOf(app).getNextStartedActivity();
            // The file handed to the installer must hold all 65536 bytes, even though the response
            // never announced a length.
            assertEquals(apk.length, new File(install.getData().getPath()).length());
            assertEquals(null, shadowOf(app).getNextStartedActivity());
        } finally {
            // The server is stopped without delay whether or not the assertions pass, so its port
            // is not left open.
            server.stop(0);
        }
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        open().findViewById(R.id.setting_check_updata_layout).performClick();
        // The update check is asynchronous, so the test waits until the latest dialog is a
        // MaterialDialog titled with the new-version string.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && app.getString(R.string.app_update_new_version).equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // The positive button only requests the service; the test takes that recorded intent and
        // runs the service from it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadApkService.class.getName(), start.getComponent().getClassName());
        assertEquals("2", start.getStringExtra("VERSION"));
        Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(DownloadApkService.NOTIFICATION_ID);
        // The progress notification names the version from the intent's VERSION extra, so "2"
        // shows as its content text.
        assertEquals("版本2", shadowOf(shown).getContentText().toString());

        List<Intent> install = new ArrayList<>();
        // Each started activity is consumed as it is polled, so an intent is kept in the list the
        // moment it appears rather than lost on the next poll.
        Backend.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) install.add(next);
            return !install.isEmpty();
        });
        assertEquals(Intent.ACTION_VIEW, install.get(0).getAction());
        assertEquals("application/vnd.android.package-archive", install.get(0).getType());
        // The installer's file must be a readable zip whose version entry is the served package's
        // text, which shows the whole file was written.
        try (ZipFile apk = new ZipFile(install.get(0).getData().getPath())) {
            assertEquals("1.1\n", new String(apk.getInputStream(apk.getEntry("version")).readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aFailedDownloadIsReported() {
        // A path the backend does not serve makes the download fail.
        Intent start = new Intent(app, DownloadApkService.class).putExtra("URL", Backend.start().baseUrl() + "/download/none.apk")
                .putExtra("VERSION", "2");
        Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
        Backend.await(() -> "下载失败!".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the failure toast, no download notification is left showing.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theSameVersionIsCurrent() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With the installed versionCode raised to 2, the backend's version 2 from the previous
        // test is no longer newer, so the check must report the app as current.
        info.versionCode = 2;
        SettingActivity screen = open();
        screen.findViewById(R.id.setting_check_updata_layout).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && screen.getString(R.string.setting_old_update).equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
    }

    /**
     * Records every String event posted on EventBus while it is registered.
     */
    public static class SignOutEvents {
        final List<String> seen = new ArrayList<>();

        public void onEvent(String event) {
            seen.add(event);
        }
    }

    @Test
    public void signingOutLeavesTheMeTabSignedOut() {
        // The account number gets a varying seven-digit tail. For example, a nanoTime remainder of
        // 42 pads to 0000042 and gives 13740000042, so each run signs in as an account unlikely to
        // exist yet.
        Backend.signIn("1374" + String.format("%07d", System.nanoTime() % 10000000), "abc123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_user).performClick();
        Backend.settle();
        // The fragment tagged tab4 holds the user tab. Its view is kept so that the same view can
        // be checked after the main screen resumes.
        View tab = main.get().getSupportFragmentManager().findFragmentByTag("tab4").getView();
        tab.findViewById(R.id.btnSetting).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped, as it is when the settings screen covers it, so
        // the later restart runs its resume path.
        main.pause().stop();

        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        SignOutEvents events = new SignOutEvents();
        EventBus.getDefault().register(events);
        // The probe is unregistered in finally, so a failing click does not leave it on the
        // default bus for later tests.
        try {
            screen.findViewById(R.id.btnDropOut).performClick();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertTrue(events.seen.contains("com.selratia.event.signout"));
        assertFalse(DiskUser.isLoggedIn(app));
        // Sign-out clears the stored token to an empty string rather than leaving the old one.
        assertEquals("", DiskUser.getString(app, "token"));
        assertTrue(screen.isFinishing());

        // On resume, the user tab must show the sign-in button and hide the nickname, and a new
        // settings screen must hide the sign-out button.
        main.restart().start().resume();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.txtNickName).getVisibility());
        assertEquals(View.GONE, open().findViewById(R.id.btnDropOut).getVisibility());
    }

    @Test
    public void debugModeListsTheServers() {
        // Read before the screen opens, so the test can show that opening it neither changes the
        // stored URL nor fails to select it.
        String standIn = DiskUser.getString(app, "URL");
        Spinner servers = (Spinner) open().findViewById(R.id.spinnerUrl);
        assertEquals(5, servers.getCount());
        assertEquals(standIn, servers.getSelectedItem());
        assertEquals(standIn, DiskUser.getString(app, "URL"));
        assertEquals(ConstantUrl.SERVER_HOST, servers.getItemAtPosition(0));
        assertEquals(ConstantUrl.CRAWLER_SERVER_PRIMARY, servers.getItemAtPosition(1));
        servers.setSelection(3);
        // The listener is called directly, so the stored URL can be checked at once rather than
        // after the spinner reports the selection on its own.
        servers.getOnItemSelectedListener().onItemSelected(servers, null, 3, 3);
        assertEquals(ConstantUrl.CRAWLER_SERVER_TERTIARY, DiskUser.getString(app, "URL"));

        // With DEBUG off, the server list is hidden entirely.
        BuildConfig.DEBUG = false;
        try {
            assertEquals(View.GONE, open().findViewById(R.id.spinnerUrl).getVisibility());
        } finally {
            // Runs in finally, after DEBUG was switched off, so the backend is started again
            // whether or not the assertion held.
            Backend.start();
        }
    }
}
