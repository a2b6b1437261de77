/*
 * Shows the signed-in user's profile as stored by DiskUser and lets the user change it. Tapping a
 * row opens an edit screen, and onResume re-reads storage on every return so those edits appear.
 * The sex switch posts the new value right away and stores it locally once the server answers. The
 * head-image row opens a bottom popup whose camera or album choice goes through a shared, lazily
 * built ClipPhoto, then a multipart upload, then a cache-bypassing reload of the avatar. The
 * nested listeners are static classes holding the activity explicitly, and they reach its
 * package-private fields directly.
 */
package com.selratia.ui.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.ClipPhoto;
import com.app.utils.DiskUser;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfomationActivity extends BaseTopBarDelayActivity implements View.OnClickListener {

    private TextView nickNameView, addrView, ageView, phoneView;
    private SwitchCompat switchCompat;
    /**
     * Assigned in onContentSet and reloaded by HeadUploadListener after a successful upload.
     */
    RoundedImageView roundedImageView;
    /**
     * Built on the first head-row tap and reused afterwards; the cancel button and both clip
     * listeners dismiss it through this field.
     */
    PopupWindow popupWindow;
    /**
     * Created by whichever of the camera or album taps comes first, and that tap also fixes its
     * ClipPhotoListener; both listeners upload and dismiss the same way.
     */
    ClipPhoto clipPhoto;

    // Lets the photo clip listeners reach the private upload method.
    static void requestHeadImageUpload(UserInfomationActivity activity, String path) {
        activity.uploadHeadImage(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_date);
        setCenterTitle(R.string.user_infomation);
    }

    @Override
    protected void onContentSet() {
        ((RelativeLayout) findViewById(R.id.userHeadLayout)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.nickName_layout)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.age_layout)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.password_layout)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.phone_layout)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.addr_layout)).setOnClickListener(this);

        roundedImageView = (RoundedImageView) findViewById(R.id.userHead);
        nickNameView = (TextView) findViewById(R.id.user_nickName);
        ageView = (TextView) findViewById(R.id.user_age);
        addrView = (TextView) findViewById(R.id.user_addr);
        phoneView = (TextView) findViewById(R.id.user_phone);

        switchCompat = (SwitchCompat) findViewById(R.id.switchButton);

        final String sexStr = DiskUser.getString(this, "sex");
        switchCompat.setChecked(sexStr.equals("1"));
        // A click listener is used instead of a checked-change listener, so the setChecked calls
        // here and in onResume never send a request; only a user tap does.
        switchCompat.setOnClickListener(new SexClickListener(this));

        final String headImgSt = DiskUser.getString(this, "headImg");
        // The memory cache is neither read nor written, so a head image replaced under the same
        // URL is not served stale from memory. With no stored URL the placeholder shows.
        Picasso.with(this)
                .load(TextUtils.isEmpty(headImgSt) ? null : headImgSt)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(roundedImageView);

    }

    /**
     * Runs from a tap, after the switch has already toggled, so isChecked is the new state:
     * checked sends "2", unchecked sends "1". The value is written to DiskUser only in
     * ModifySexListener, after the server responds.
     */
    final void modifySex() {
        String sex = "1";
        if (switchCompat.isChecked()) {
            sex = "2";
        }
        // Called with this activity, the same object passed as the second argument to postJson
        // below.
        cancelRequests(this);
        ModifySexListener onResponseListener = new ModifySexListener(this, sex);
        BaseErrorListener errorListener = new BaseErrorListener();

        HashMap<String, String> header = new HashMap<String, String>();
        header.put("token", DiskUser.getString(this, "token"));
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("sex", sex);

        // Uses the same URL as the head upload; the token travels as a header and the single sex
        // field as the body parameter.
        RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.USER_INFO_MODIFY_URL, header, parmas,
                onResponseListener, errorListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userHeadLayout:
                if (popupWindow == null) {
                    initPopupWindow();
                }

                // The window is dimmed on every tap, even one that dismisses the popup; in that
                // case PopupDismissListener runs on dismiss and puts alpha back to 1.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().setAttributes(params);

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int statusBarHeight = rect.top;
                    int contentViewHeight = getWindow().getDecorView().getHeight();
                    // othersHeight is the decor height minus the visible frame's height.
                    int othersHeight = contentViewHeight - (rect.bottom - rect.top);

                    // This reduces to decorHeight minus rect.bottom, the part of the decor below
                    // the visible frame. For example, a decor of 1920 with a frame from 72 to 1800
                    // gives 192 minus 72, which is 120. The popup is lifted that far from the
                    // bottom.
                    int popupWindowHeight = othersHeight - statusBarHeight;
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, popupWindowHeight);
                }

                break;
            case R.id.nickName_layout:
                Intent intent = new Intent(UserInfomationActivity.this, UserModifyNameAgeActivity.class);
                // The name and age rows open the same edit screen, and this flag picks which field
                // it edits.
                intent.putExtra("isNickName", true);
                startActivity(intent);
                break;

            case R.id.password_layout:
                startActivity(new Intent(UserInfomationActivity.this, UserModifyPassWdActivity.class));
                break;

            case R.id.phone_layout:
                startActivity(new Intent(UserInfomationActivity.this, UserBindPhoneActivity.class));
                break;

            case R.id.age_layout:
                Intent intent_age = new Intent(UserInfomationActivity.this, UserModifyNameAgeActivity.class);
                intent_age.putExtra("isNickName", false);
                startActivity(intent_age);
                break;

            case R.id.addr_layout:
                startActivity(new Intent(UserInfomationActivity.this, UserModifyAddrActivity.class));
                break;
        }
    }

    private void initPopupWindow() {
        View menuView = getLayoutInflater().inflate(R.layout.pop_modify_header, null);
        TextView cameraTxt = (TextView) menuView.findViewById(R.id.camera);
        TextView photoLibraryTxt = (TextView) menuView.findViewById(R.id.photo_library);
        Button cancel = (Button) menuView.findViewById(R.id.cancel_pop);
        cancel.setOnClickListener(new PopupCancelClickListener(this));

        cameraTxt.setOnClickListener(new CameraClickListener(this));

        photoLibraryTxt.setOnClickListener(new LibraryClickListener(this));


        // Full width and content height, created focusable so it takes key and touch input while
        // shown.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // A background drawable is set together with outside-touchable, so a touch outside the
        // menu dismisses it; dismissal then triggers the alpha restore.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }

    /**
     * Shows a progress dialog, then sends the clipped file as the multipart part "headImg" with
     * the token header. Both the success and the error listener receive the same File, so the
     * clipped image is deleted and the dialog closed whichever way the request ends.
     */
    private void uploadHeadImage(final String path) {
        File headFile = new File(path);
        showDialog(getString(R.string.user_upload_data));

        HeadUploadListener onResponseListener = new HeadUploadListener(this, headFile);

        HeadUploadErrorListener errorListener = new HeadUploadErrorListener(this, headFile);

        HashMap<String, String> mHeader = new HashMap<String, String>(2);
        mHeader.put("token", DiskUser.getString(UserInfomationActivity.this, "token"));

        RequestHttp.uploadMultipart(getApplicationContext(), this, ConstantUrl.USER_INFO_MODIFY_URL,
                mHeader, "headImg", headFile, null, onResponseListener, errorListener, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the camera or album screens that clipPhoto started are handed to it here;
        // before the first camera or album tap, clipPhoto is null and results are ignored.
        if (clipPhoto != null) {
            clipPhoto.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {

        String phone = DiskUser.getString(this, "phone");
        // Only an 11-character value is shown; an empty or other-length value clears the field.
        if (TextUtils.isEmpty(phone) || (phone.length() != 11)) {
            phoneView.setText(null);
        } else {
            // Masks the trailing four digits, so "13812345678" becomes "1381234****".
            phone = phone.replaceAll("\\d{4}$", "****");
            phoneView.setText(phone);
        }

        String displayName = DiskUser.getString(this, "nickName", "");
        nickNameView.setText(displayName);

        // Any value other than "1", including the default used when nothing is stored, leaves the
        // switch checked.
        String sex = DiskUser.getString(this, "sex", "保密");
        if ("1".equals(sex)) {
            switchCompat.setChecked(false);
        } else {
            switchCompat.setChecked(true);
        }

        String ageSt = DiskUser.getString(this, "age");
        if (TextUtils.isEmpty(ageSt)) {
            ageView.setText(R.string.user_txt_info_unknown);
        } else {
            ageView.setText(ageSt);
        }

        String addr = DiskUser.getString(this, "province");
        // Province, city and address are joined with no separator, and empty parts are skipped: a
        // stored city "X" and address "Y" alone show "XY". If all three are empty, the
        // unknown-info text is shown.
        StringBuilder addr_sb = new StringBuilder();
        if (!TextUtils.isEmpty(addr)) {
            addr_sb.append(addr);
        }

        addr = DiskUser.getString(this, "city");
        if (!TextUtils.isEmpty(addr)) {
            addr_sb.append(addr);
        }

        addr = DiskUser.getString(this, "address");
        if (!TextUtils.isEmpty(addr)) {
            addr_sb.append(addr);
        }

        if (TextUtils.isEmpty(addr_sb)) {
            addrView.setText(R.string.user_txt_info_unknown);
        } else {
            addrView.setText(addr_sb.toString());
        }

        super.onResume();
    }

    /**
     * Forwards the switch tap to modifySex on the held activity.
     */
    static class SexClickListener implements View.OnClickListener {

        final UserInfomationActivity activity;

        SexClickListener(UserInfomationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.modifySex();
        }
    }

    /**
     * Carries the sex value that was sent, so the stored value matches the request rather than the
     * switch's state at response time.
     */
    static class ModifySexListener implements Response.Listener<JSONObject> {

        final UserInfomationActivity activity;
        final String sex;

        ModifySexListener(UserInfomationActivity activity, String sex) {
            this.activity = activity;
            this.sex = sex;
        }

        @Override
        public void onResponse(JSONObject response) {
            handleSexResponse(response);
        }

        /**
         * The server's msg is shown only when a "result" object is present, but any non-null
         * response stores the new sex locally.
         */
        public void handleSexResponse(JSONObject response) {
            if (response != null) {
                JSONObject jsonObject = response.optJSONObject("result");
                if (jsonObject != null) {
                    MaterialDialogsHelp.showMessage(activity, jsonObject.optString("msg"),
                            R.string.dialog_positive_text, 0);
                }

                DiskUser.putString(activity, "sex", sex);
            }
        }
    }

    static class PopupCancelClickListener implements View.OnClickListener {

        final UserInfomationActivity activity;

        PopupCancelClickListener(UserInfomationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Guards against a cancel tap arriving after the window is already dismissed.
            if (activity.popupWindow.isShowing()) {
                activity.popupWindow.dismiss();
            }
        }
    }

    static class CameraClickListener implements View.OnClickListener {

        final UserInfomationActivity activity;

        CameraClickListener(UserInfomationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.clipPhoto == null) {
                activity.clipPhoto = new ClipPhoto(activity);
                // The listener is attached only when clipPhoto is created here, so a later album
                // tap reuses this camera listener.
                activity.clipPhoto.setClipPhotoListener(new CameraClipListener(this));
            }
            activity.clipPhoto.openCamera();
        }
    }

    static class CameraClipListener implements ClipPhoto.ClipPhotoListener {

        final CameraClickListener host;

        CameraClipListener(CameraClickListener host) {
            this.host = host;
        }

        @Override
        public void onPhotoClipped(String path) {
            UserInfomationActivity.requestHeadImageUpload(host.activity, path);
            // Dismissing after the upload starts also restores the window alpha through
            // PopupDismissListener.
            host.activity.popupWindow.dismiss();
        }
    }

    static class LibraryClickListener implements View.OnClickListener {

        final UserInfomationActivity activity;

        LibraryClickListener(UserInfomationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.clipPhoto == null) {
                activity.clipPhoto = new ClipPhoto(activity);
                // Attached only when the album tap is the first to create clipPhoto.
                activity.clipPhoto.setClipPhotoListener(new LibraryClipListener(this));
            }
            activity.clipPhoto.openAlbum();
        }
    }

    static class LibraryClipListener implements ClipPhoto.ClipPhotoListener {

        final LibraryClickListener host;

        LibraryClipListener(LibraryClickListener host) {
            this.host = host;
        }

        @Override
        public void onPhotoClipped(String path) {
            UserInfomationActivity.requestHeadImageUpload(host.activity, path);
            host.activity.popupWindow.dismiss();
        }
    }

    /**
     * Undoes the 0.5 dimming applied in onClick, for every kind of dismissal: cancel, outside
     * touch or after clipping.
     */
    static class PopupDismissListener implements PopupWindow.OnDismissListener {

        final UserInfomationActivity activity;

        PopupDismissListener(UserInfomationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 1f;
            activity.getWindow().setAttributes(params);
        }
    }

    static class HeadUploadListener implements Response.Listener<String> {

        final UserInfomationActivity activity;
        final File file;

        HeadUploadListener(UserInfomationActivity activity, File file) {
            this.activity = activity;
            this.file = file;
        }

        @Override
        public void onResponse(String response) {
            handleUploadResponse(response);
        }

        /**
         * The progress dialog is closed and the clipped file deleted before parsing, so both
         * happen even when the body is not valid JSON. A missing "result" or "msg" makes
         * getJSONObject or getString throw, and the catch shows the parse-error message instead.
         */
        public void handleUploadResponse(String response) {
            activity.dismissDialog();
            try {
                if (file.exists()) {
                    file.delete();
                }
                JSONObject jsonObject = new JSONObject(response);
                jsonObject = jsonObject.getJSONObject("result");
                MaterialDialogsHelp.showMessage(activity, jsonObject.getString("msg"), R.string.dialog_positive_text, 0);

                // The avatar URL comes from DiskUser, not from the response, so the same stored
                // URL is dropped from Picasso's cache and fetched again.
                final String headImgSt = DiskUser.getString(activity, "headImg");
                Picasso.with(activity.getApplicationContext()).invalidate(headImgSt);

                // Posts a plain string event on the default EventBus so any subscriber can react
                // to the new head image.
                EventBus.getDefault().post("com.selratia.event.upload.image");

                if (!TextUtils.isEmpty(headImgSt)) {
                    // Skips both the memory cache and the network cache so the freshly uploaded
                    // image replaces the old one under the same URL.
                    Picasso.with(activity.getApplicationContext())
                            .load(headImgSt)
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .config(Bitmap.Config.RGB_565)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(activity.roundedImageView);
                } else {
                    // With no stored URL the placeholder image is set directly.
                    activity.roundedImageView.setImageResource(R.drawable.default_image);
                }
            } catch (JSONException e) {
                MaterialDialogsHelp.showMessage(activity, R.string.error_parser_json,
                        R.string.dialog_positive_text, 0);
            }
        }
    }

    /**
     * Adds cleanup before the base error handling: it closes the progress dialog and deletes the
     * clipped file.
     */
    static class HeadUploadErrorListener extends BaseTopBarDelayActivity.BaseErrorListener {

        final UserInfomationActivity activity;
        final File file;

        HeadUploadErrorListener(UserInfomationActivity activity, File file) {
            // BaseErrorListener is an inner class of BaseTopBarDelayActivity, so a static subclass
            // must give it an enclosing instance; this qualified superclass constructor call
            // supplies the activity.
            activity.super();
            this.activity = activity;
            this.file = file;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.dismissDialog();
            if (file.exists()) {
                file.delete();
            }
            // Cleanup runs first, so the dialog and temp file are handled before the inherited
            // error handling runs.
            super.onErrorResponse(error);
        }
    }
}
