/*
 * Runs the settings screen, where the user can share the app, clear the cache, check for an update
 * and log out. Views are looked up once in onContentSet, and refreshInfo redraws the cache size,
 * the version label and whether logout is shown on every resume. refreshInfo reads fields assigned
 * in onContentSet, so those lookups must run before the first resume. An update check sends a JSON
 * request, and handleVersionInfo then shows either a download dialog or a toast.
 */
package com.selratia.ui.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.CacheTools;
import com.app.utils.DiskUser;
import com.app.utils.SystemHelper;
import com.app.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.socialize.sso.UMSsoHandler;
import com.selratia.R;
import com.selratia.ShareProxy;
import com.selratia.dialog.SimpleDialog;
import com.selratia.download.DownloadApkService;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity extends BaseTopBarDelayActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private TextView dropOutButton;
	private TextView clearCacheText;
	private TextView versionText;
	/**
	 * Runs on a thread started from onClick, so clearing the cache does not block the UI thread.
	 * It uses the application context. The size label is not refreshed afterwards and keeps the
	 * in-progress text until the next resume calls refreshInfo.
	 */
	private Runnable clearCacheTask = new Runnable()
	{
		@Override
		public void run()
		{
			CacheTools.clearCache(getApplicationContext());
		}
	};
	/**
	 * Created on the first share tap. onActivityResult only forwards results while this field is
	 * non-null.
	 */
	private ShareProxy shareProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setCenterTitle("设置");
	}

	@Override
	protected void onContentSet()
	{
		SwitchButton switchBtn = (SwitchButton)findViewById(R.id.switchButton);
		// The switch defaults to on when no "push" value has been stored yet.
		boolean push = getSharedPreferences("usx", MODE_PRIVATE).getBoolean("push", true);
		switchBtn.setChecked(push);
		switchBtn.setOnCheckedChangeListener(this);

		RelativeLayout shareLayout = (RelativeLayout)findViewById(R.id.setting_push_layout);
		shareLayout.setOnClickListener(this);

		RelativeLayout clearCacheLayout = (RelativeLayout)findViewById(R.id.setting_clear_cache_layout);
		clearCacheLayout.setOnClickListener(this);
		clearCacheText = (TextView)findViewById(R.id.setting_clear_cache_text);

		RelativeLayout updataLayout = (RelativeLayout)findViewById(R.id.setting_check_updata_layout);
		updataLayout.setOnClickListener(this);
		versionText = (TextView)findViewById(R.id.setting_version);

		dropOutButton = (TextView)findViewById(R.id.btnDropOut);
		dropOutButton.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshInfo();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.setting_push_layout:
				if (null == shareProxy)
				{
					shareProxy = new ShareProxy(SettingActivity.this);
				}
				String app = getResources().getString(R.string.app_name);
				// The app name is used both as the title and as the content, with the launcher
				// icon as the image.
				shareProxy.share(app, app, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), "http://a.app.qq.com/o/simple.jsp?pkgname=com.selratia");
				break;
			case R.id.setting_clear_cache_layout:
				// The check compares the displayed text, not the real size. A label reading
				// exactly "0KB" skips clearing, and any other text starts a clearing thread.
				if (!clearCacheText.getText().toString().equals("0KB"))
				{
					clearCacheText.setText(R.string.setting_cache);
					new Thread(clearCacheTask).start();
				}
				break;
			case R.id.setting_check_updata_layout:
				checkUpdate();
				break;
			case R.id.btnDropOut:
				// The avatar's cache key is read from the stored user data. It is evicted from
				// both the memory cache and the disk cache before the logged-in flag is cleared
				// and the screen closes.
				String headImgKey = DiskUser.getString(this, "headImg");
				MemoryCacheUtils.removeFromCache(headImgKey, ImageLoader.getInstance().getMemoryCache());
				DiskCacheUtils.removeFromCache(headImgKey, ImageLoader.getInstance().getDiskCache());
				DiskUser.setLoggedIn(this, false);
				finish();
				break;
		}
	}

	/** 刷新页面信息 */
	private void refreshInfo()
	{
		// Runs on every resume, so the values reflect changes such as a login or a cleared cache
		// made while away.
		clearCacheText.setText(CacheTools.getCacheSize(this));
		versionText.setText("当前版本：V" + SystemHelper.getVersionName(this));
		dropOutButton.setVisibility(DiskUser.isLoggedIn(this) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{

	}

	/** 检测版本更新 */
	private void checkUpdate()
	{
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				handleVersionInfo(response);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Only errors that carry no HTTP response produce a toast. Errors returned by the
				// server are ignored here.
				if (null == error.networkResponse)
				{
					showToast("网络异常");
				}
			}
		};

		HashMap<String, String> map = new HashMap<String, String>();
		// The request sends the package name as the channel and the installed numeric version
		// code, which the server compares against.
		map.put("channel", getPackageName());
		map.put("device", "android");
		map.put("version", String.valueOf(SystemHelper.getVersionCode(this)));
		RequestHttp.getJsonWithDefaults(getApplicationContext(), this, ConstantUrl.APP_UPDATE_URL, map, listener, errorListener);
	}

	/** 版本更新对话框 */
	private void showUpdateDialog(String content, long date, final String newVersionName, final String url)
	{
		SimpleDialog.Builder builder = new SimpleDialog.Builder(this);
		builder.setMessage(content);
		builder.setMessageGravity(Gravity.LEFT);
		builder.setTitle("版本更新" + newVersionName);
		builder.setColor(getResources().getColor(R.color.red));
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// The download is handed to DownloadApkService, with the download URL and the
				// version label passed as the "URL" and "VERSION" extras.
				Intent intent = new Intent(SettingActivity.this, DownloadApkService.class);
				intent.putExtra("URL", url);
				intent.putExtra("VERSION", newVersionName);
				startService(intent);
			}

		});
		builder.create().show();
	}

	/** 处理版本信息，决定是否弹出对话框 */
	private void handleVersionInfo(JSONObject response)
	{
		// optInt yields 0 when the field is missing, so a reply without a version never triggers
		// the dialog. For example, with installed code 12, a server value of 13 opens the dialog,
		// while 12 or a missing "version" object shows the up-to-date toast.
		int newVersion = 0;
		JSONObject version = response.optJSONObject("version");
		if (null != version)
		{
			newVersion = version.optInt("version");
			if (newVersion > SystemHelper.getVersionCode(this))
			{
				// The dialog title shows the numeric version code turned into a string, not a
				// version name.
				showUpdateDialog(version.optString("desc"), version.optLong("createDate"), String.valueOf(newVersion), version.optString("url"));
				return;
			}
		}
		showToast("已是最新版本");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		/** 使用SSO授权必须添加如下代码 */
		if (shareProxy != null)
		{
			// The result is passed to the SSO handler registered for this request code before the
			// base class handles it.
			UMSsoHandler ssoHandler = shareProxy.getSocialService().getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null)
			{
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
