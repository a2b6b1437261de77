package com.selratia.ui.activity.user;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Response;
import com.app.utils.DiskUser;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload success. The progress dialog closes and the temporary file is deleted before parsing, so
 * it is removed even if the JSON is bad.
 */
class UserInfomationActivity$7 implements Response.Listener<String> {

    final UserInfomationActivity activity;
    final File file;

    UserInfomationActivity$7(UserInfomationActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onResponse(String response) {
        handleUploadResponse(response);
    }

    public void handleUploadResponse(String response) {
        activity.dismissDialog();
        try {
            if (file.exists()) {
                file.delete();
            }
            // "result" and its "msg" are required. If either is missing, the error dialog is shown
            // and the image is not refreshed.
            JSONObject jsonObject = new JSONObject(response);
            jsonObject = jsonObject.getJSONObject("result");
            MaterialDialogsHelp.showMessage(activity, jsonObject.getString("msg"), R.string.dialog_positive_text, 0);

            // This listener does not update the stored URL, so the refresh reloads the same URL.
            // The stale entry is evicted, then the memory and HTTP caches are skipped.
            final String headImgSt = DiskUser.getString(activity, "headImg");
            Picasso.with(activity.getApplicationContext()).invalidate(headImgSt);

            EventBus.getDefault().post("com.selratia.event.upload.image");

            // An empty stored URL falls back to the default image.
            if (!TextUtils.isEmpty(headImgSt)) {
                Picasso.with(activity.getApplicationContext())
                        .load(headImgSt)
                        .placeholder(R.drawable.default_image)
                        .error(R.drawable.default_image)
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(activity.roundedImageView);
            } else {
                activity.roundedImageView.setImageResource(R.drawable.default_image);
            }
        } catch (JSONException e) {
            MaterialDialogsHelp.showMessage(activity, R.string.error_parser_json,
                    R.string.dialog_positive_text, 0);
        }
    }
}
