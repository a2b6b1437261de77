/*
 * Application subclass that, at process start, initializes the HTTP helper and the default image
 * loader, loads the bundled "citys" asset into the static cities list, and then turns logging off
 * for the app library, the HTTP helper, Logger and Volley. cities and currentCity are static, so
 * other code can read them without a reference to the application.
 */
package com.selratia;

import android.app.Application;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSONException;
import com.android.volley.VolleyLog;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Settings;
import com.selratia.data.entity.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class UsxApplication extends Application {
	private static final String loggerTag = "com.selratia";
	public static List<City> cities;
	public static City currentCity = new City();

	@Override
	public void onCreate() {
		super.onCreate();
		RequestHttp.init(this);
		initImageLoader();
		// 加载城市列表
		loadCities();
		configureDebug(false);
	}

	/**
	 * A single flag switches the app library, the HTTP helper, Logger and Volley on or off
	 * together.
	 */
	private void configureDebug(boolean debug) {
		com.app.BuildConfig.DEBUG = debug;
		RequestHttp.logEnabled = debug;
		Settings settings = Logger.init(loggerTag);
		// 配置日志输出格式
		settings.methodCount(3).hideThreadInfo().methodOffset(2);
		// FULL prints every message and NONE suppresses all Logger output.
		if (debug)
			settings.logLevel(LogLevel.FULL);
		else
			settings.logLevel(LogLevel.NONE);
		com.android.volley.VolleyLog.DEBUG = debug;
	}

	private void initImageLoader() {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	private void loadCities() {
		// A list already loaded in this process is kept and the asset is not read again.
		if (cities == null) {
			AssetManager manager = getAssets();
			InputStream fileInputStream = null;
			try {
				// 提取内容
				fileInputStream = manager.open("citys");
				BufferedReader bf = new BufferedReader(new InputStreamReader(
						fileInputStream));
				StringBuilder sb = new StringBuilder();
				String content = null;
				// The lines are joined with no separator, so the JSON must still parse once its
				// line breaks are removed.
				while ((content = bf.readLine()) != null) {
					sb.append(content);
				}
				try {
					// If parsing fails, the stack trace is printed and cities stays null.
					cities = JSONParse.parseArrayLimited(sb.toString(), City.class, 255);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The asset stream is closed on every path, and a failure to close is only
				// printed.
				if (fileInputStream != null)
					try {
						fileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}
}
