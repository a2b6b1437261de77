/*
 * Registers a new account by phone number in two steps. requestVerifyCode asks the server to text
 * a code to the phone and starts a 60-second countdown on the send button, and doRegister
 * validates the form and sends phone, code, passwords, smsId and device details to the register
 * endpoint. smsId links the steps: it is null until a verify-code response sets it, and doRegister
 * sends whatever it holds. On success the returned token, nickname and user id are stored through
 * DiskUser, the phone is cached, the stored password is cleared and the screen closes. The
 * countdown's Timer thread posts tick messages to RerHandler, which changes the button on the
 * thread that created it; a stop message from either error listener, or reaching zero, cancels the
 * timer and re-enables the button.
 */
package com.selratia.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.app.utils.RegularHelper;
import com.app.utils.SystemHelper;
import com.app.view.EditTextWithDel;
import com.app.view.ShapeTextView;
import com.selratia.R;
import com.selratia.ui.activity.movie.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 */

public class RegisterActivity extends BaseTopBarDelayActivity implements View.OnClickListener {

    private CheckBox clauseCheckBox;
    private EditTextWithDel phoneEdit;
    private EditTextWithDel codeEdit;
    private EditTextWithDel pwdEdit;
    private EditTextWithDel confirmPwdEdit;
    private ShapeTextView postVerifyButton;
    private ShapeTextView registerButton;
    private TextView linkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setCenterTitle("");

    }

    @Override
    protected void onContentSet() {
        phoneEdit = (EditTextWithDel) findViewById(R.id.userphone_ed);
        codeEdit = (EditTextWithDel) findViewById(R.id.verify);
        pwdEdit = (EditTextWithDel) findViewById(R.id.pwd_ed);
        confirmPwdEdit = (EditTextWithDel) findViewById(R.id.confirm_pwd_ed);
        postVerifyButton = (ShapeTextView) findViewById(R.id.post_verify);
        registerButton = (ShapeTextView) findViewById(R.id.register_btn);
        clauseCheckBox = (CheckBox) findViewById(R.id.clause_chk);
        linkView = (TextView) findViewById(R.id.link_tv);

        postVerifyButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        linkView.setOnClickListener(this);
    }

    //实现点击事件的接口实现
    @Override
    public void onClick(View v) {
        // Dispatches by view id; the three views were given this listener in onContentSet, and
        // other ids are ignored.
        switch (v.getId()) {
            case R.id.post_verify:
                requestVerifyCode();
                break;
            case R.id.register_btn:
                doRegister();
                break;
            case R.id.link_tv:
                openUserAgreement();
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        String userName = phoneEdit.getText().toString();
        // Only emptiness is checked, and the text is not trimmed here, unlike in doRegister.
        if (userName != null && !"".equals(userName)) {
            Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject json) {
                    if (json != null) {
                        // Kept for doRegister, which sends it as "smsid"; optString gives "" when
                        // the reply lacks it.
                        smsId = json.optString("smsid");
                    }
                }
            };

            Response.ErrorListener eListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    String body = null;
                    JSONObject json;
                    try {
                        if (arg0.networkResponse != null) {
                            body = new String(arg0.networkResponse.data, "UTF-8");
                            json = new JSONObject(body);
                            showToast(json.optString("msg"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Message 0 makes RerHandler cancel the timer and re-enable the button, so a
                    // failed request can be retried without waiting out the countdown.
                    if (countdownHandler != null) {
                        Message message = countdownHandler.obtainMessage();
                        message.what = 0;
                        countdownHandler.sendMessage(message);
                    }
                }
            };

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("phone", userName);
            RequestHttp.getJsonWithDefaults(getApplicationContext(), this, ConstantUrl.SEND_AUTH_CODE_URL, paramsMap, mListener, eListener);
            // The countdown starts as soon as the request is queued, before any reply.
            startCountdown();
        } else {
            showToast("手机号码必须是5-11位数字");
        }
    }

    /**
     * 提交注册
     */
    private void doRegister() {
        final String pwd = pwdEdit.getText().toString().trim();
        final String confirmPwd = confirmPwdEdit.getText().toString().trim();
        // The phone number is normalised by RegularHelper.formatPhone and is not itself validated
        // here.
        final String userName = RegularHelper.formatPhone(phoneEdit.getText().toString().trim());
        final String code = codeEdit.getText().toString().trim();//验证码

        // Checks run in order and the first failure shows its toast; no request is made unless the
        // clause box is ticked and code and passwords are non-empty and matching.
        if (!clauseCheckBox.isChecked()) {
            showToast("请先阅读并同意用户使用协议！");
        } else if ("".equals(code)) {
            showToast("");
        } else if ("".equals(pwd)) {
            showToast("");
        } else if ("".equals(confirmPwd)) {
            showToast("");
        } else if (!confirmPwd.equals(pwd)) {
            showToast("请确认密码是否一致！");
        } else {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("userName", userName);//手机号码
            paramsMap.put("password", pwd);//密码
            paramsMap.put("confirm_password", confirmPwd);//确认密码
            paramsMap.put("code", code);//验证码
            // Null when no verify-code response has arrived in this activity instance.
            paramsMap.put("smsid", smsId);
            paramsMap.put("isPhone", "true");
            paramsMap.put("device", "android");
            paramsMap.put("version", SystemHelper.getVersionName(this));
            paramsMap.put("baiduUserId", DiskUser.getString(this, ""));
            paramsMap.put("channelId", DiskUser.getString(this, "bd_channelId"));

            //发送服务器，获取TOKEN
            Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject json) {
                    if (json != null) {
                        JSONObject result = json.optJSONObject("result");
                        if (result != null) {
                            showToast(result.optString("msg"));
                        }
                        // optString returns "" for a missing field, so empty values are stored
                        // rather than left unchanged.
                        String token = json.optString("token");
                        String nickName = json.optString("nickName");
                        String userId = json.optString("userId");

                        DiskUser.putString(RegisterActivity.this, "token", token);//缓存TOKEN
                        DiskUser.putString(RegisterActivity.this, "nickName", nickName);
                        DiskUser.putString(RegisterActivity.this, "userId", userId);

                        //缓存账号;密码不缓存(null 删除旧的)
                        DiskUser.putString(RegisterActivity.this, "phone", userName);
                        DiskUser.putString(RegisterActivity.this, "password", null);
                        finish();
                    }

                }
            };

            Response.ErrorListener eListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    String body = null;
                    JSONObject json;
                    try {
                        if (arg0.networkResponse != null) {
                            body = new String(arg0.networkResponse.data, "UTF-8");
                            json = new JSONObject(body);
                            showToast(json.optString("msg"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A failed registration also stops any running countdown and re-enables the
                    // send-code button.
                    if (countdownHandler != null) {
                        Message message = countdownHandler.obtainMessage();
                        message.what = 0;
                        countdownHandler.sendMessage(message);
                    }
                }
            };

            RequestHttp.getJsonWithDefaults(getApplicationContext(), this, ConstantUrl.REGISTER_URL, paramsMap, mListener, eListener);

        }
    }

    /**
     * Written by the verify-code response and read by doRegister; both run on the main thread
     * through the listeners.
     */
    String smsId;
    private Timer countdownTimer;
    /**
     * Static, so the value is shared by every RegisterActivity instance; startCountdown sets it to
     * 60 and RerHandler decrements it.
     */
    private static Integer countdown = 0;

    /**
     * Replaced on each startCountdown and null before the first code request, hence the null
     * checks in the error listeners.
     */
    RerHandler countdownHandler;

    @Override
    protected void onDestroy() {
        // Stops the countdown's thread, so no more ticks reach the button after destroy.
        if (countdownTimer != null) countdownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 打开用户协议
     */
    private void openUserAgreement() {
        Intent webIntent = new Intent(this, WebViewActivity.class);
        webIntent.putExtra("title", "用户使用协议");
        webIntent.putExtra("WEBURL", ConstantUrl.SERVICE_PROTOCOL_URL);
        startActivity(webIntent);
    }

    //倒计时
    private void startCountdown() {
        // The button stays disabled until RerHandler re-enables it, on reaching zero or on a stop
        // message.
        postVerifyButton.setEnabled(false);
        countdown = 60;
        // The first tick fires after 1000 ms and then every 1000 ms on the Timer's own thread; run
        // only posts a message, so the button is changed on the handler's thread.
        countdownTimer = new Timer();
        countdownHandler = new RerHandler(postVerifyButton, countdownTimer);
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = countdownHandler.obtainMessage();
                message.what = 1;
                countdownHandler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    /**
     * 0：停止倒计时并恢复按钮；1：倒计时减一秒
     */
    static final class RerHandler extends Handler {
        /**
         * Weak references keep the handler and queued messages from holding the button or timer;
         * if either has been collected, handleMessage does nothing.
         */
        private final WeakReference<TextView> viewRef;
        private final WeakReference<Timer> timerRef;

        public RerHandler(TextView view, Timer timer) {
            this.viewRef = new WeakReference<TextView>(view);
            this.timerRef = new WeakReference<Timer>(timer);
        }

        @Override
        public void handleMessage(Message msg) {
            TextView view = viewRef.get();
            Timer timer = timerRef.get();

            if (view == null || timer == null)
                return;

            // Message 0 stops at once; message 1 decrements then displays. Trace: countdown 60,
            // the first tick shows 59, and the 60th tick, about 60 s in, reaches 0, re-enables the
            // button and cancels the timer. Other values are ignored.
            switch (msg.what) {
                case 0:
                    timer.cancel();
                    view.setEnabled(true);
                    view.setText("");
                    break;
                case 1:
                    countdown--;
                    view.setText(countdown.toString());
                    if (countdown == 0) {
                        view.setEnabled(true);
                        view.setText("");
                        timer.cancel();
                    }
                    break;
            }
        }
    }

}
