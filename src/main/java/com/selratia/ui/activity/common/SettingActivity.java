/*
 * Runs the settings screen, where the user can share the app, see and clear the cache size, check
 * for updates, toggle a stored push preference, sign out, and, in debug builds, pick the server
 * address. onContentSet wires the views and listeners once, and onResume calls refreshInfo each
 * time the screen returns so that the cache size, version and sign-out button stay current. The
 * update check sends a network request, a response handler compares version codes, and on
 * confirmation the download is handed to DownloadApkService. The push flag lives in the "usx"
 * preferences, and the server address is kept in DiskUser under "URL".
 */
package com.selratia.ui.activity.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.BuildConfig;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.CacheTools;
import com.app.utils.DiskUser;
import com.app.utils.SystemHelper;
import com.umeng.socialize.sso.UMSsoHandler;
import com.selratia.R;
import com.selratia.ShareProxy;
import com.selratia.download.DownloadApkService;
import com.selratia.ui.adpter.SimpleArrayAdapter;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseTopBarDelayActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView cacheText, versionText;
    private TextView dropOutButton;

    private Spinner urlSpinner;

    private ShareProxy shareProxy;

    /**
     * Runs on a worker thread started from onClick and uses the application context. Nothing here
     * rewrites cacheText when it finishes, so the new size only appears at the next refreshInfo.
     */
    private Runnable cacheClearTask = new Runnable() {
        @Override
        public void run() {
            CacheTools.clearCache(getApplicationContext());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setCenterTitle(R.string.setting);

    }

    @Override
    protected void onContentSet() {
        SwitchCompat switchButton = (SwitchCompat) findViewById(R.id.switchButton);
        // The push flag defaults to true when it was never saved. The switch is set before its
        // listener is attached, so this initial setChecked does not write the value back.
        boolean checked = getSharedPreferences("usx", Context.MODE_PRIVATE).getBoolean("push", true);
        switchButton.setChecked(checked);
        switchButton.setOnCheckedChangeListener(this);
        ((RelativeLayout) findViewById(R.id.setting_push_layout)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.setting_clear_cache_layout)).setOnClickListener(this);
        cacheText = (TextView) findViewById(R.id.setting_clear_cache_text);
        ((RelativeLayout) findViewById(R.id.setting_check_updata_layout)).setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.setting_version);
        dropOutButton = (TextView) findViewById(R.id.btnDropOut);
        dropOutButton.setOnClickListener(this);

        urlSpinner = (Spinner) findViewById(R.id.spinnerUrl);
        // Debug builds only: four fixed hosts at indices 0 to 3, plus the saved address at index 4
        // when it is none of them.
        if (BuildConfig.DEBUG) {
            String url = DiskUser.getString(this, "URL", "");
            final List<String> list = new ArrayList<>();
            list.add(ConstantUrl.SERVER_HOST);
            list.add(ConstantUrl.CRAWLER_SERVER_PRIMARY);
            list.add(ConstantUrl.CRAWLER_SERVER_SECONDARY);
            list.add(ConstantUrl.CRAWLER_SERVER_TERTIARY);
            // 其他已保存的地址(如本机的服务)也列出并选中，打开界面时不改写它
            if (!TextUtils.isEmpty(url) && !list.contains(url)) {
                list.add(url);
            }
            SimpleArrayAdapter<String> adapter = new SimpleArrayAdapter<>(this, R.layout.simple_spinner_item, android.R.id.text1, list);
            adapter.setDropDownViewResource(R.layout.simple_list_item_single_choice);
            urlSpinner.setAdapter(adapter);
            // The index follows the order the list was built in. For example, a saved
            // CRAWLER_SERVER_SECONDARY selects 2 and an unlisted saved address selects 4. An empty
            // saved value leaves the spinner's default selection.
            if (ConstantUrl.SERVER_HOST.equals(url)) {
                urlSpinner.setSelection(0);
            } else if (ConstantUrl.CRAWLER_SERVER_PRIMARY.equals(url)) {
                urlSpinner.setSelection(1);
            } else if (ConstantUrl.CRAWLER_SERVER_SECONDARY.equals(url)) {
                urlSpinner.setSelection(2);
            } else if (ConstantUrl.CRAWLER_SERVER_TERTIARY.equals(url)) {
                urlSpinner.setSelection(3);
            } else if (!TextUtils.isEmpty(url)) {
                urlSpinner.setSelection(4);
            }

            urlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list that backs the adapter, so the chosen
                    // address string is stored as is under "URL".
                    DiskUser.putString(SettingActivity.this, "URL", list.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            // Release builds hide the selector and leave any stored address untouched.
            urlSpinner.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This refresh runs on every return to the screen, so it picks up a login or cache change
        // made elsewhere.
        refreshInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_push_layout:
                // The proxy is created lazily on the first share and then reused. onActivityResult
                // needs this same instance to route the SSO callback.
                if (shareProxy == null) {
                    shareProxy = new ShareProxy(this);
                }
                String msg = getResources().getString(R.string.app_name);
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                // The app name serves as both title and text, with the launcher icon and a fixed
                // download page link.
                shareProxy.share(msg, msg, icon, "http://a.app.qq.com/o/simple.jsp?pkgname=com.selratia");
                break;
            case R.id.setting_clear_cache_layout:
                // A shown size of exactly "0KB" means nothing to clear, so nothing happens.
                // Otherwise the label switches to the setting_cache text before the background
                // clear starts.
                if (!cacheText.getText().toString().equals("0KB")) {
                    cacheText.setText(R.string.setting_cache);
                } else {
                    break;
                }
                new Thread(cacheClearTask).start();
                break;
            case R.id.btnDropOut:
                DiskUser.getString(this, "headImg");
                // A sign-out string event goes to the default EventBus, then the stored login flag
                // is cleared and the screen closes.
                EventBus.getDefault().post("com.selratia.event.signout");
                DiskUser.setLoggedIn(this, false);
                finish();
                break;
            case R.id.setting_check_updata_layout:
                checkUpdate();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new state is saved right away with apply, which writes asynchronously. onContentSet
        // reads this same key next time.
        getSharedPreferences("usx", Context.MODE_PRIVATE).edit().putBoolean("push", isChecked).apply();
    }

    private void refreshInfo() {
        cacheText.setText(CacheTools.getCacheSize(this));
        versionText.setText(getResources().getString(R.string.app_version, SystemHelper.getVersionName(this)));

        // The sign-out button is shown only while DiskUser reports a logged-in user.
        boolean login = DiskUser.isLoggedIn(this);
        dropOutButton.setVisibility(login ? View.VISIBLE : View.GONE);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // The waiting dialog is dismissed by both the success and the error listener, so it never
        // outlives the request.
        showDialog(getString(R.string.setting_update));
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                showUpdateDialog(response);
            }
        };
        // Dismisses the dialog first and then passes the error on to BaseErrorListener's own
        // handling.
        Response.ErrorListener errorListener = new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                super.onErrorResponse(error);
            }
        };
        // The server receives the package name as the channel, a fixed device value and the
        // installed version code as a decimal string.
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", getPackageName());
        params.put("device", "android");
        params.put("version", "" + SystemHelper.getVersionCode(this));
        RequestHttp.getJson(getApplicationContext(), this, ConstantUrl.APP_UPDATE_URL, params, listener, errorListener);
    }

    /**
     * 显示
     */
    private void showUpdateDialog(final JSONObject jsonObject) {
        // A response with no "version" object gets the same up-to-date message as an older
        // version.
        final JSONObject version = jsonObject.optJSONObject("version");
        if (null != version) {
            // A missing "version" field reads as 0. For example, a server code of 12 against an
            // installed 11 offers the update, while 11 against 11 shows the already-up-to-date
            // message.
            final int newVersionCode = version.optInt("version");
            String desc = version.optString("desc");
            if (newVersionCode > SystemHelper.getVersionCode(this)) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.positiveText(R.string.dialog_positive_text);
                builder.title(R.string.app_update_new_version);
                builder.content(desc);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The service receives the download URL (empty if the field is absent) and
                        // the new code as a string. The download starts only when the positive
                        // button is pressed.
                        Intent serviceIntent = new Intent(SettingActivity.this, DownloadApkService.class);
                        serviceIntent.putExtra(DownloadApkService.EXTRA_URL, version.optString("url"));
                        serviceIntent.putExtra(DownloadApkService.EXTRA_VERSION, "" + newVersionCode);
                        startService(serviceIntent);
                    }
                });
                builder.show();
            } else {
                MaterialDialogsHelp.showMessage(this, R.string.setting_old_update, R.string.dialog_positive_text, 0);
            }
        } else {
            MaterialDialogsHelp.showMessage(this, R.string.setting_old_update, R.string.dialog_positive_text, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded to the SSO handler registered for this request code, but only if
        // a share was started. super is always called afterwards.
        if (shareProxy != null) {
            UMSsoHandler ssoHandler = shareProxy.getSocialService().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
