/*
 * Downloads an APK from the URL in the start intent to a fixed file in external storage, shows its
 * progress in a notification, then opens the system package installer on it. onStartCommand reads
 * the URL and version extras, posts the notification and starts an AsyncTask. Its background
 * thread streams the bytes and publishes coded progress values, which onProgressUpdate turns on
 * the main thread into notification updates, an error toast or an installApk call. The downloading
 * flag is shared by the start command and the task's callbacks, so further start requests are
 * ignored until a download finishes or fails. The receiver registered in onCreate and unregistered
 * in onDestroy lets the notification's content intent run the installer again.
 */
package com.selratia.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.selratia.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadApkService extends Service {

    public static String EXTRA_URL = "URL";
    public static String EXTRA_VERSION = "VERSION";
    /**
     * Number of bytes asked for per read; a read may return fewer.
     */
    static int BUFFER_SIZE = 8096;
    private static final String ACTION_INSTALL_APK = "com.selratia.service.installApk";
    public static final int NOTIFICATION_ID = 6;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    String version;

    /**
     * Byte count at the last published progress update, used to publish roughly once per 20 KB;
     * reset at the start of every download.
     */
    int lastReportedBytes;
    /**
     * Set once a download starts and cleared by the task on error or completion, always on the
     * main thread.
     */
    boolean downloading = false;

    /**
     * Every download reuses this one path, and startDownload deletes any earlier file first.
     */
    File apkFile = new File(Environment.getExternalStorageDirectory(), "usx_update.apk");
    private String url;
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INSTALL_APK);
        // Needed so the broadcast from the notification's PendingIntent reaches installReceiver;
        // onDestroy unregisters it.
        registerReceiver(installReceiver, filter);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A start request that arrives during a download is dropped along with its URL and
            // version extras.
            if (!downloading) {
                url = intent.getStringExtra(EXTRA_URL);
                version = intent.getStringExtra(EXTRA_VERSION);
                showUpdateNotification(version);
                startDownload(version, url);
                // Progress callbacks are posted to the main thread and run only after this method
                // returns, so the flag is set before any of them can clear it.
                downloading = true;
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void showUpdateNotification(String version) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes any notification left by an earlier download before a new one is posted under
        // the same id.
        notificationManager.cancel(NOTIFICATION_ID);

        notificationBuilder = new NotificationCompat.Builder(this);
        // The indeterminate progress bar stays until the first byte-count update replaces it with
        // a determinate one.
        notificationBuilder
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher).setOngoing(false)
                .setAutoCancel(true).setContentTitle("检测到新版本").setContentText("版本" + version)
                .setProgress(100, 1, true);

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

    }


    private void startDownload(final String version, final String url) {
        lastReportedBytes = 0;
        if (apkFile.exists())
            apkFile.delete();
        new AsyncTask<Void, Integer, Integer>() {
            // Codes sent in values[0] of publishProgress; an update also carries the bytes so far
            // and the total length.
            private int progressError = 1;
            private int progressUpdate = 2;
            private int progressDone = 3;

            @Override
            protected Integer doInBackground(Void... voids) {
                BufferedInputStream inputStream = null;
                FileOutputStream outputStream = null;
                HttpURLConnection connection = null;
                try {
                    byte buffer[] = new byte[BUFFER_SIZE];
                    URL address = new URL(url);
                    connection = (HttpURLConnection) address.openConnection();
                    connection.connect();
                    // getContentLength gives -1 when the server sends no length, and the sign
                    // decides which branch below reports completion.
                    int totalLength = connection.getContentLength();
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    outputStream = new FileOutputStream(apkFile);
                    int transLength = 0;
                    while (true) {
                        int count = inputStream.read(buffer);
                        if (count == -1) {
                            // without a length from the server the download is done at the end of the stream
                            if (totalLength < 0)
                                publishProgress(progressDone);
                            break;
                        }
                        outputStream.write(buffer, 0, count);
                        transLength += count;
                        // 20 << 10 is 20480 bytes; if every read fills the 8096-byte buffer, the
                        // first update comes after three reads at 24288 bytes and the next once
                        // more than 44768 bytes have arrived.
                        if (transLength - lastReportedBytes > 20 << 10) {// update every 20k
                            lastReportedBytes = transLength;
                            publishProgress(progressUpdate, transLength, totalLength);
                        }
                        // With a known length, completion is reported as soon as that many bytes
                        // are written, and the loop keeps reading until the stream ends.
                        if (totalLength >= 0 && transLength >= totalLength) {
                            publishProgress(progressDone);
                        }
                    }
                } catch (Exception ignored) {
                    // Any failure, including a malformed URL or a broken connection, lands here
                    // and can leave a partly written apkFile.
                    publishProgress(progressError);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The catch block swallows every exception, so this line runs after both success
                // and failure.
                if (connection != null) {
                    connection.disconnect();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Runs on the main thread, so touching the notification, the toast and the
                // downloading flag needs no locking.
                if (values[0] == progressError) {
                    showToast("下载失败!");
                    notificationManager.cancel(NOTIFICATION_ID);
                    downloading = false;
                }
                if (values[0] == progressUpdate) {
                    // Multiplying by 1.0 keeps the division from being integer division: 24288 of
                    // 102400 bytes gives 23.7, which is cast down to 23 percent.
                    notificationBuilder.setProgress(100, (int) (1.0 * values[1] / values[2] * 100), false);
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

                }
                if (values[0] == progressDone) {

                    notificationBuilder.setProgress(100, 100, false);
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    // installApk may first attach a content intent to the notification, and the
                    // next line then removes that notification.
                    installApk(version, apkFile);
                    notificationManager.cancel(NOTIFICATION_ID);
                    downloading = false;
                }
                super.onProgressUpdate(values);
            }
        }.execute();
    }


    private void installApk(String version, File apkFile) {
        int requestCode = 0;

        ContentResolver cv = getContentResolver();
        // Reads the unknown-sources setting, using 0 when it is not present.
        int value = Settings.Secure.getInt(cv, Settings.Secure.INSTALL_NON_MARKET_APPS, 0);

        if (value == 1) {
            notificationManager.cancel(NOTIFICATION_ID);
        } else {
            // When the setting is off, tapping the notification broadcasts ACTION_INSTALL_APK,
            // which installReceiver handles by calling installApk again.
            Intent intent = new Intent(ACTION_INSTALL_APK);
            PendingIntent pendingIntent
                    = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }


        // A VIEW intent carrying the APK MIME type opens the package installer;
        // FLAG_ACTIVITY_NEW_TASK is required because a Service, not an Activity, starts it.
        Intent i = new Intent();
        i.setAction("android.intent.action.VIEW");

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(i);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationManager.cancel(NOTIFICATION_ID);
        unregisterReceiver(installReceiver);
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter passed in onCreate already limits delivery to this action.
            if (intent.getAction().equals(ACTION_INSTALL_APK)) {
                installApk(version, apkFile);
                notificationManager.cancel(NOTIFICATION_ID);
            }

        }
    };


}
