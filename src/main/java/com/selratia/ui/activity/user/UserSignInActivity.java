/*
 * Signs a user in, either by sending a number and password to LOGIN_URL or through QQ or WeiXin
 * authorization that ends in a call to AUTH_LOGIN_URL. Every successful path runs saveLoginInfo to
 * write the returned user and userDetail fields through DiskUser, posts the login event on the
 * default EventBus, and finishes the screen. QQ goes through the shared socialService, first for a
 * uid and then for the profile. WeiXin instead sends an auth request with wxApi and resumes when a
 * local broadcast brings back a code, which is traded for an access token and then for the user
 * info. The receiver registered in onCreate is unregistered in onDestroy, and a sign-up result
 * fills both fields and logs in at once.
 */
package com.selratia.ui.activity.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.Config;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.app.utils.SystemHelper;
import com.app.view.ShapeTextView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.selratia.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves all five clickable views and dispatches on the view id.
 */
public class UserSignInActivity extends BaseTopBarDelayActivity implements View.OnClickListener {

    private EditText numberEdit;
    private EditText passwordEdit;
    private TextView registerText;
    private ShapeTextView enterText;
    private TextView forgetText;
    private LinearLayout weixinLayout, qqLayout;

    /**
     * A single social service for this descriptor handles both the QQ authorization and the
     * profile lookup that follows it, so both calls see the same session.
     */
    private UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.login");

    private IWXAPI wxApi;//微信登录
    /**
     * Kept in a field so onDestroy unregisters the same instance that registerWeiXinReceiver
     * registered.
     */
    private WeiXinLoginReceiver weiXinReceiver;

    /**
     * The QQ handler joins the social SDK and the WeiXin receiver is registered here, before any
     * click can reach startOauth, so a returning code already has a listener waiting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initQqSso();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        registerWeiXinReceiver();
    }

    /**
     * Listens for the single sign-in action; the code itself travels as the CODE extra read in
     * WeiXinLoginReceiver.
     */
    private void registerWeiXinReceiver() {
        weiXinReceiver = new WeiXinLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selratia.user.weixin.signin");
        // Registered in-app only, so another app's broadcast cannot hand it a code.
        LocalBroadcastManager.getInstance(this).registerReceiver(weiXinReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds a QQ single-sign-on handler to the social SDK, which doOauthVerify needs before it can
     * authorize SHARE_MEDIA.QQ.
     */
    private void initQqSso() {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
    }

    /**
     * Looks up the views of activity_login and wires their clicks to this activity; the lookups
     * depend on the layout set in onCreate already being in place.
     */
    @Override
    protected void onContentSet() {
        numberEdit = (EditText) findViewById(R.id.editTextNumber);
        passwordEdit = (EditText) findViewById(R.id.editTextPassWord);
        registerText = (TextView) findViewById(R.id.txtViewRegister);
        enterText = (ShapeTextView) findViewById(R.id.txtViewEnter);
        forgetText = (TextView) findViewById(R.id.txtViewForget);
        registerText.setOnClickListener(this);
        enterText.setOnClickListener(this);
        forgetText.setOnClickListener(this);
        weixinLayout = (LinearLayout) findViewById(R.id.login_weixin);
        qqLayout = (LinearLayout) findViewById(R.id.login_qq);
        weixinLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Ids not listed here fall through with no action.
        switch (view.getId()) {
            case R.id.txtViewEnter:
                login();
                break;
            case R.id.txtViewRegister:
                intent = new Intent(this, UserSignUpActivity.class);
                // REGISTER_RESULT_CODE is used as the request code here, while onActivityResult
                // compares it against the result code the sign-up screen returns.
                startActivityForResult(intent, UserSignUpActivity.REGISTER_RESULT_CODE);
                break;
            case R.id.txtViewForget:
                intent = new Intent(this, UserForgetPassWdActivity.class);
                startActivity(intent);
                break;
            case R.id.login_weixin:
                startOauth(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_qq:
                startOauth(SHARE_MEDIA.QQ);
                break;
        }
    }

    /**
     * WeiXin bypasses socialService: its request goes out through wxApi and its answer arrives
     * later by broadcast, whereas QQ gets its uid back in the callback below.
     */
    private void startOauth(final SHARE_MEDIA media) {
        if (media == SHARE_MEDIA.WEIXIN) {
            // Without the app installed, only a toast is shown and no request is sent.
            if (!wxApi.isWXAppInstalled()) {
                showToast("没有安装微信");
            } else {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_userinfo";
                // Returns without a result; the authorization code comes back later as the CODE
                // broadcast, not through this call.
                wxApi.sendReq(req);
            }
        } else {
            socialService.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onError(SocializeException e, SHARE_MEDIA share_media) {
                    showToast("授权错误");
                }

                // Only a non-empty uid continues to the profile lookup, while a null or empty uid
                // ends with the same toast as onError; start and cancel do nothing, so cancelling
                // leaves the screen unchanged.
                @Override
                public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                    String uid = bundle.getString("uid");
                    if (!TextUtils.isEmpty(uid)) {
                        fetchPlatformInfo(share_media, uid);
                    } else {
                        showToast("授权错误");
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {

                }
            });
        }
    }

    /**
     * Second QQ step: asks the social service for the profile behind the uid and hands nickname
     * and avatar to thirdPartyLogin.
     */
    private void fetchPlatformInfo(final SHARE_MEDIA media, final String uid) {
        socialService.getPlatformInfo(this, media, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                // Any status other than 200 ends with a toast and no login.
                if (status == 200) {
                    String nickName;
                    String img;
                    // Each platform names its nickname and avatar fields differently, so the keys
                    // are chosen by media.
                    if (media == SHARE_MEDIA.WEIXIN) {
                        nickName = info.get("nickname").toString();
                        img = info.get("headimgurl").toString();
                    } else {
                        nickName = info.get("screen_name").toString();
                        img = info.get("profile_image_url").toString();
                    }
                    // media.toString() becomes the type parameter, so the server receives the
                    // enum's string form for the platform.
                    thirdPartyLogin(nickName, media.toString(), uid, img);
                } else {
                    showToast("获取信息失败");
                }
            }
        });
    }

    /**
     * Password login: validates the two fields, then sends the credentials with device details and
     * handles the JSON reply in the two listeners below.
     */
    private void login() {
        String number = numberEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Only emptiness is checked: any non-empty number goes on, and an empty one shows the
        // number-format toast without touching the network.
        if (number != null && !"".equals(number)) {
            if (password == null || "".equals(password)) {
                showToast("请输入密码！");
            } else {
                // The keyboard is hidden and a progress dialog shown; both listeners dismiss that
                // dialog before doing anything else.
                SystemHelper.hideSoftInput(this);
                showDialog("登录...");
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject dicJson) {
                        dismissDialog();
                        // A null body only dismisses the dialog and leaves the screen open with
                        // nothing saved.
                        if (dicJson != null) {
                            saveLoginInfo(dicJson);
                            // The event is posted only after saveLoginInfo has written the new
                            // values, so subscribers reading DiskUser see the new token.
                            EventBus.getDefault().post("com.selratia.event.Login");
                            finish();
                        }
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        try {
                            // With no network response only the generic toast appears; otherwise
                            // the body is read as UTF-8 JSON and its msg field shown, so a 400
                            // carrying {"msg":"x"} toasts x.
                            if (error.networkResponse != null) {
                                String data = new String(error.networkResponse.data, "UTF-8");
                                JSONObject dicJson = new JSONObject(data);
                                showToast(dicJson.optString("msg"));
                            } else {
                                showToast("网络异常");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                HashMap<String, String> params = new HashMap<>();
                params.put("userName", number);
                params.put("password", password);
                // Values stored earlier under bd_userId and bd_channelId travel with the
                // credentials, together with the device type and the app's version name.
                params.put("baiduUserId", DiskUser.getString(this, "bd_userId"));
                params.put("channelId", DiskUser.getString(this, "bd_channelId"));
                params.put("device", "android");
                params.put("version", SystemHelper.getVersionName(this));
                RequestHttp.getJsonWithRetries(getApplicationContext(), this, ConstantUrl.LOGIN_URL, params, successListener, errorListener, 0);
            }
        } else {
            showToast("手机号码必须是5-11位数字！");
        }
    }

    /**
     * optString turns a missing field into "" and a JSON null into the text "null"; the ternaries
     * map only the latter to null, so {"token":null} stores null while an absent token stores "".
     * Each block runs only when its object is present, so a reply without userDetail keeps the
     * province, city and other detail values already stored.
     */
    private void saveLoginInfo(JSONObject dicJson) {

        JSONObject user = dicJson.optJSONObject("user");
        JSONObject userDetail = dicJson.optJSONObject("userDetail");
        if (user != null) {
            String token = user.optString("token");
            String nickName = user.optString("nickName");
            String phone = user.optString("phone");
            String email = user.optString("email");
            String headImg = user.optString("headImg");
            String userId = user.optString("userId");
            String certificate = user.optString("certificate");
            // The logged-in flag is set as soon as a user object exists, whatever its fields hold.
            DiskUser.setLoggedIn(this, true);
            DiskUser.putString(this, "token", "null".equals(token) ? null : token);
            DiskUser.putString(this, "nickName", "null".equals(nickName) ? null : nickName);
            DiskUser.putString(this, "phone", "null".equals(phone) ? null : phone);
            DiskUser.putString(this, "email", "null".equals(email) ? null : email);
            DiskUser.putString(this, "headImg", "null".equals(headImg) ? null : headImg);
            DiskUser.putString(this, "userId", "null".equals(userId) ? null : userId);
            DiskUser.putString(this, "certificate", "null".equals(certificate) ? null : certificate);
            // Nothing reads the password back, so none is kept (null removes one kept before).
            DiskUser.putString(this, "password", null);
        }
        if (userDetail != null) {
            String province = userDetail.optString("province");
            String city = userDetail.optString("city");
            String address = userDetail.optString("address");
            String age = userDetail.optString("age");
            String sex = userDetail.optString("sex");
            DiskUser.putString(this, "province", "null".equals(province) ? null : province);
            DiskUser.putString(this, "city", "null".equals(city) ? null : city);
            DiskUser.putString(this, "address", "null".equals(address) ? null : address);
            DiskUser.putString(this, "age", "null".equals(age) ? null : age);
            DiskUser.putString(this, "sex", "null".equals(sex) ? null : sex);
        }
    }

    /**
     * First WeiXin step after the code arrives: trades it, together with the app id and
     * credentials, for an access token and openid, then chains to fetchWeiXinUserInfo.
     */
    private void fetchWeiXinAccessToken(String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WEIXIN_APP_ID");
        params.put("secret", "YOUR_WEIXIN_APP_SECRET");
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject dicJson) {
                // showAlert does nothing unless Config.enabled is set, so this only shows the raw
                // reply when that flag is on.
                showAlert("getWeixinAccessToken -sucses", dicJson.toString());
                String accessToken = dicJson.optString("access_token");
                String openId = dicJson.optString("openid");
                fetchWeiXinUserInfo(accessToken, openId);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Without a response only the network toast shows; with one, the body is decoded
                // with the platform's default charset and its errmsg field is shown.
                if (error.networkResponse == null) {
                    showToast("网络异常");
                } else {
                    String data = new String(error.networkResponse.data);
                    showAlert("getWeixinAccessToken - error", data);
                    try {
                        JSONObject json = new JSONObject(data);
                        showToast(json.optString("errmsg"));
                    } catch (JSONException e) {
                        showToast("解析异常");
                        e.printStackTrace();
                    }
                }
            }
        };
        RequestHttp.getJson(getApplicationContext(), this, "https://api.weixin.qq.com/sns/oauth2/access_token", params, successListener, errorListener);
    }

    /**
     * Second WeiXin step: reads the profile for the token and openid, and passes the unionid, not
     * the openid, as the uid, with the type fixed to WEIXIN.
     */
    private void fetchWeiXinUserInfo(String accessToken, String openId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject dicJson) {
                try {
                    showAlert("getWeixinUserInfo-sucses", dicJson.toString());
                    // getString throws when a field is missing, so a profile without unionid ends
                    // in the parse toast and no login.
                    String nickName = dicJson.getString("nickname");
                    String img = dicJson.getString("headimgurl");
                    String uid = dicJson.getString("unionid");
                    thirdPartyLogin(nickName, "WEIXIN", uid, img);

                } catch (JSONException e) {
                    showToast("解析异常");
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse == null) {
                    showToast("网络异常");
                    return;
                }
                String data = new String(error.networkResponse.data);
                showAlert("getWeixinUserInfo-error", data);
                try {
                    JSONObject dicJson = new JSONObject(data);
                    showToast(dicJson.optString("invalid"));

                } catch (JSONException e) {
                    showToast("解析异常");
                    e.printStackTrace();
                }
            }
        };
        RequestHttp.getJson(getApplicationContext(), this, "https://api.weixin.qq.com/sns/userinfo", params, successListener, errorListener);
    }

    /**
     * Shared last step of the QQ and WeiXin paths: sends nickname, platform type, uid and avatar
     * URL to AUTH_LOGIN_URL, and on success takes the same save, event and finish steps as the
     * password login.
     */
    final void thirdPartyLogin(String userName, String type, String uid, String openImg) {
        showDialog("登录中...");
        HashMap<String, String> params = new HashMap<>(4);
        params.put("userName", userName);
        params.put("type", type);
        params.put("uid", uid);
        params.put("openImg", openImg);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject dicJson) {
                dismissDialog();
                if (dicJson != null) {
                    saveLoginInfo(dicJson);
                    EventBus.getDefault().post("com.selratia.event.Login");
                    finish();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is dismissed first on every failure, then the server's msg
                // is shown when the body parses as JSON.
                dismissDialog();
                if (error.networkResponse == null) {
                    showToast("网络异常");
                } else {
                    try {
                        if (error.networkResponse != null) {
                            String data = new String(error.networkResponse.data, "UTF-8");
                            JSONObject dicJson = new JSONObject(data);
                            showToast(dicJson.optString("msg"));
                        } else {
                            showToast("网络异常");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        RequestHttp.getJsonWithDefaults(getApplicationContext(), this, ConstantUrl.AUTH_LOGIN_URL, params, successListener, errorListener);
    }

    /**
     * Shows a title and message alert only when Config.enabled is true; otherwise the call is a
     * no-op.
     */
    final void showAlert(String title, String message) {
        if (Config.enabled) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setTitle(title);
            // The alert has no buttons, so cancelling it by back press or outside touch is the way
            // it closes.
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    arg0.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Reacts only when the result code equals REGISTER_RESULT_CODE and data is present; the PHONE
     * and PASSWD extras fill the fields and login() runs as if Enter were tapped, so its empty
     * checks still apply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == UserSignUpActivity.REGISTER_RESULT_CODE && data != null) {
            numberEdit.setText(data.getStringExtra("PHONE"));
            passwordEdit.setText(data.getStringExtra("PASSWD"));
            login();
        }
    }

    /**
     * Unregisters before super.onDestroy so no WeiXin code can reach a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weiXinReceiver);
        super.onDestroy();
    }

    /**
     * The keyboard is hidden before the default back handling so it does not stay on screen once
     * this activity closes.
     */
    @Override
    public void onBackPressed() {
        SystemHelper.hideSoftInput(this);
        super.onBackPressed();
    }

    /**
     * Turns the sign-in broadcast into the token exchange; the action is checked again even though
     * the filter admits only this one.
     */
    private class WeiXinLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selratia.user.weixin.signin".equals(action)) {
                // The CODE extra goes straight to fetchWeiXinAccessToken without any check here.
                String code = intent.getExtras().getString("CODE");
                fetchWeiXinAccessToken(code);
            }
        }
    }
}
