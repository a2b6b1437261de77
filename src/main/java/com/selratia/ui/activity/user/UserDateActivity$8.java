package com.selratia.ui.activity.user;

import com.android.volley.Response;
import com.app.utils.DiskUser;
import com.app.utils.ImageLoaderOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class UserDateActivity$8 implements Response.Listener<String> {

	final UserDateActivity activity;
	private final File headFile;

	UserDateActivity$8(UserDateActivity activity, File headFile) {
		this.activity = activity;
		this.headFile = headFile;
	}

	@Override
	public void onResponse(String response) {
		try {

			// The clipped file is deleted before parsing, so it is removed even when the reply is
			// not valid JSON.
			if (headFile.exists()) {
				headFile.delete();
			}

			JSONObject responseObject = new JSONObject(response);

			// getJSONObject and getString throw when "result" or "msg" is missing, which ends in
			// the parse-error toast.
			JSONObject resultObject = responseObject
					.getJSONObject("result");
			activity.showToast(resultObject.getString("msg"));

			// 清除头像缓存并重新加载
			String headUrl = DiskUser.getString(activity, "headImg");

			// The stored URL stays the same, so cached copies under it must be removed first.
			// Otherwise the old image would be shown again.
			MemoryCacheUtils.removeFromCache(headUrl, ImageLoader
					.getInstance().getMemoryCache());
			DiskCacheUtils.removeFromCache(headUrl, ImageLoader
					.getInstance().getDiskCache());
			ImageLoader.getInstance().displayImage(headUrl,
					activity.headImage, ImageLoaderOption.headOptions);
		} catch (JSONException e) {
			activity.showToast("解析异常");
		}
	}
}
