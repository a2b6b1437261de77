/*
 * Lets a user reset a forgotten password by phone. One button asks the server to text a code and
 * starts a 60-second countdown on that button. The other button validates the form and sends the
 * phone, both password copies, the code and the smsid from the first response. A java.util.Timer
 * thread posts a tick each second to RerHandler, which updates the button and re-enables it at
 * zero or when the code request fails. The code request must come first, since smsId stays null
 * until its response arrives.
 */
package com.selratia.ui.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.RegularHelper;
import com.app.view.EditTextWithDel;
import com.app.view.ShapeTextView;
import com.selratia.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码页
 */
public class ForgetPassActivity extends BaseTopBarDelayActivity implements View.OnClickListener {

    private EditTextWithDel phoneEdit;
    private EditTextWithDel verifyCodeEdit;
    private EditTextWithDel newPwdEdit;
    private EditTextWithDel confirmPwdEdit;
    private ShapeTextView postVerifyButton;
    private ShapeTextView commitButton;
    /**
     * 定义计时器Timer
     */
    private Timer countdownTimer;
    /**
     * Filled from the code request's response and sent with the reset; null until that response
     * arrives.
     */
    String smsId;
    /**
     * Static, so it is shared by every instance of this screen; startCountdown sets it to 60 and
     * RerHandler counts it down.
     */
    private static Integer countdownSeconds = 0;
    RerHandler countdownHandler;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        setCenterTitle("忘记密码");
    }

    @Override protected void onContentSet() {
        phoneEdit = (EditTextWithDel) findViewById(R.id.userphone_ed);
        verifyCodeEdit = (EditTextWithDel) findViewById(R.id.verify);
        newPwdEdit = (EditTextWithDel) findViewById(R.id.pwd_ed);
        confirmPwdEdit = (EditTextWithDel) findViewById(R.id.confirm_pwd_ed);
        postVerifyButton = (ShapeTextView) findViewById(R.id.post_verify);
        commitButton = (ShapeTextView) findViewById(R.id.commit_btn);
        postVerifyButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.post_verify:
                this.requestVerifyCode();
                break;
            case R.id.commit_btn:
                this.submitNewPassword();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        String userPhone = phoneEdit.getText().toString();
        // Only empty text is rejected here; the number's format is not checked before the request
        // is sent.
        if (userPhone != null && !"".equals(userPhone)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("phone", userPhone);
            RequestHttp.getJsonWithDefaults(getApplicationContext(), this, ConstantUrl.SEND_RESET_CODE_URL,
                    params, new Response.Listener<JSONObject>() {
                @Override public void onResponse(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        // optString yields an empty string rather than null when smsid is absent.
                        smsId = jsonObject.optString("smsid");
                    }
                }
            }, new Response.ErrorListener() {
                @Override public void onErrorResponse(VolleyError volleyError) {
                    // 后台出错时停止计时，恢复按钮
                    if (countdownHandler != null) {
                        // Message 0 makes RerHandler cancel the timer and put the button back to
                        // its idle text at once.
                        Message m = countdownHandler.obtainMessage();
                        m.what = 0;
                        countdownHandler.sendMessage(m);
                    }
                }
            });

            // The countdown starts as soon as the request is queued, not when it succeeds; a later
            // failure stops it through message 0.
            startCountdown();
        } else {
            showToast("手机号码必须是5-11位数字");
        }
    }

    /**
     * 计时器
     */
    static final class RerHandler extends Handler {
        private final WeakReference<TextView> viewRef;
        private final WeakReference<Timer> timerRef;

        public RerHandler(TextView view, Timer timer) {
            viewRef = new WeakReference<TextView>(view);
            timerRef = new WeakReference<Timer>(timer);
        }

        @Override public void handleMessage(Message msg) {
            TextView textView = viewRef.get();
            Timer timer = timerRef.get();
            if (textView != null && timer != null) {
                switch (msg.what) {
                    case 0:
                        timer.cancel();
                        textView.setEnabled(true);
                        textView.setText("获取");
                        break;
                    case 1:
                        countdownSeconds--;
                        textView.setText(countdownSeconds.toString());
                        if (countdownSeconds == 0) {
                            textView.setEnabled(true);
                            textView.setText("获取");
                            timer.cancel();
                        }
                        break;
                }
            }
        }
    }

    @Override protected void onDestroy() {
        if (countdownHandler != null) {
            // Drops ticks already queued, so none runs against the views after destruction.
            countdownHandler.removeCallbacksAndMessages(null);
        }
        // Stops the countdown's thread, so no more ticks are posted.
        if (countdownTimer != null) countdownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 提交新密码
     */
    private void submitNewPassword() {
        String pwdFirst = newPwdEdit.getText().toString().trim();
        String pwdSecond = confirmPwdEdit.getText().toString().trim();
        // The phone is read again here, so editing it after requesting a code sends the edited
        // number.
        String userPhone = RegularHelper.formatPhone(phoneEdit.getText().toString().trim());
        String verifyCode = verifyCodeEdit.getText().toString().trim();

        // Checks run in this order and only the first failure is shown; the passwords are compared
        // after trimming, so "abc " matches "abc".
        if ("".equals(verifyCode)) {
            showToast("请输入验证码！");
        } else if ("".equals(pwdFirst)) {
            showToast("请输入密码！");
        } else if ("".equals(pwdSecond)) {
            showToast("请再次输入密码！");
        } else if (!pwdSecond.equals(pwdFirst)) {
            showToast("请确认密码是否一致！");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("phone", userPhone);
            params.put("newpwdFirst", pwdFirst);
            params.put("newpwdSecond", pwdSecond);
            params.put("code", verifyCode);
            params.put("smsid", smsId);
            RequestHttp.getJsonWithDefaults(getApplicationContext(), this, ConstantUrl.RESET_PASSWORD_URL,
                    params, new Response.Listener<JSONObject>() {
                @Override public void onResponse(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        if (result != null) {
                            showToast(result.optString("msg"));
                        }
                        // The screen closes on any non-null response, whether or not it carries a
                        // result message.
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override public void onErrorResponse(VolleyError volleyError) {
                    // A null networkResponse means no HTTP reply came back at all; otherwise the
                    // error body is read as JSON for its msg field.
                    if (volleyError.networkResponse == null) {
                        showToast("网络异常");
                        return;
                    }
                    String errInfo = new String(volleyError.networkResponse.data);
                    try {
                        JSONObject ex = new JSONObject(errInfo);
                        showToast(ex.optString("msg"));
                    } catch (JSONException e) {
                        showToast("解析异常");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*
     * 设置定时
     */
    private void startCountdown() {
        // The button stays disabled until message 0 or the last tick, so it cannot be tapped again
        // while the countdown runs.
        postVerifyButton.setEnabled(false);
        countdownSeconds = 60;
        countdownTimer = new Timer();
        // A Handler built without a Looper binds to the calling thread, here the UI thread, so its
        // messages run there even though the TimerTask posts them from the timer's thread.
        countdownHandler = new RerHandler(postVerifyButton, countdownTimer);
        // The first tick comes after one second, then one every second.
        countdownTimer.schedule(new TimerTask() {
            @Override public void run() {
                Message m = countdownHandler.obtainMessage();
                m.what = 1;
                countdownHandler.sendMessage(m);
            }
        }, 1000, 1000);
    }
}
