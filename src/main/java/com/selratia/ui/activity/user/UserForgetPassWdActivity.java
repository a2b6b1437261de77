/*
 * Resets a forgotten password in two steps: request an SMS code for a phone number, then submit
 * the code with the new password entered twice. Sending a code disables the send button and starts
 * a 60-second countdown. A Timer posts one tick per second to RerHandler on the main thread, which
 * decrements a shared counter, relabels the button, and re-enables it at zero. A failed send posts
 * a stop message instead. The smsid returned by the send request is included in the reset request,
 * and onDestroy drops pending ticks and cancels the timer.
 */
package com.selratia.ui.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class UserForgetPassWdActivity extends BaseTopBarDelayActivity
        implements View.OnClickListener {

    private EditTextWithDel phoneEdit, codeEdit;
    private EditTextWithDel pwdEdit, confirmPwdEdit;
	private ShapeTextView sendCodeButton,commitButton;
    // 标记倒计时
    private static Integer countdown = 0;
    /**
     * Each startCountdown creates a new one; onDestroy cancels whichever is current.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        setCenterTitle(R.string.user_forget_passwd);
    }

    @Override
    protected void onContentSet() {
        phoneEdit = (EditTextWithDel) findViewById(R.id.userphone_ed);
        codeEdit = (EditTextWithDel) findViewById(R.id.verify);
        pwdEdit = (EditTextWithDel) findViewById(R.id.pwd_ed);
        confirmPwdEdit = (EditTextWithDel) findViewById(R.id.confirm_pwd_ed);
        sendCodeButton = (ShapeTextView) findViewById(R.id.post_verify);
        commitButton = (ShapeTextView) findViewById(R.id.commit_btn);
        sendCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_verify:
            	sendVerifyCode();
                break;

            case R.id.commit_btn:
            	submitResetPassword();
                break;
            default:
                break;
        }
    }


    /**
     *  发送短信验证码
     */
    private void sendVerifyCode() {
        String phone = phoneEdit.getText().toString();
        // Validates the raw text, while submitResetPassword formats it first. An invalid number
        // shows an error and starts neither the request nor the countdown.
        if (!RegularHelper.isPhoneNumber(phone)) {
            phoneEdit.setError(getString(R.string.error_not_match_phone));
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                	// Kept for the reset request's smsid parameter; it stays "" until a send
                	// response arrives.
                	smsId = response.optString("smsid");
                }
            }
        };
        BaseErrorListener errorListener = new BaseErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // handler is null until a countdown has started. Message 0 makes RerHandler cancel
                // the timer and restore the button right away.
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        };
        final HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        RequestHttp.getJsonWithDefaults(getApplicationContext(), this,
                ConstantUrl.SEND_RESET_CODE_URL, params, listener, errorListener);
        // The countdown starts as soon as the request is queued, not on success, so the button is
        // already disabled while the request is pending.
        startCountdown();
    }

    RerHandler handler;
    String smsId="";

    @Override
    protected void onDestroy() {
        if(handler!=null){
            // Passing null removes every pending tick, so none reach the button after destroy;
            // cancelling the timer stops new ticks from being posted.
            handler.removeCallbacksAndMessages(null);
        }
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     *  提交重置密码的数据
     */
    private void submitResetPassword() {
        String pwd = pwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();
        // Only emptiness is checked on the formatted phone here, not isPhoneNumber.
        String phone = RegularHelper.formatPhone(phoneEdit.getText().toString());
        String verifCode = codeEdit.getText().toString().trim();
        
        boolean check = true;
        // The checks stop at the first failing field, so only one error shows at a time. For
        // example, an empty phone skips all the code and password checks.
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.setError(getString(R.string.error_not_empty_phone));
            check = false;
        } else {
            // The code is trimmed, but both passwords are compared and sent as typed.
            if ("".equals(verifCode)) {
                codeEdit.setError(getString(R.string.error_not_empty_verify_code));
                check = false;
            } else if (!RegularHelper.isLengthBetween(pwd, 6, 10)) {
                pwdEdit.setError(getResources().getString(
                        R.string.regex_passwd_error));
                check = false;
            } else if ("".equals(confirmPwd)) {
                confirmPwdEdit
                        .setError(getString(R.string.error_not_fillin_passwd));
                check = false;
            } else if (!confirmPwd.equals(pwd)) {
                confirmPwdEdit
                        .setError(getString(R.string.error_oldpasswd_equals_newpasswd));
                check = false;
            }
        }
        if(check){
            showDialog(getString(R.string.user_submit_ing));

            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("newpwdFirst", pwd);
            params.put("newpwdSecond", confirmPwd);
            params.put("code", verifCode);
            // Taken from the most recent send response.
            params.put("smsid", smsId);

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dismissDialog();
                    // Any non-null response closes the screen; the dialog is dismissed first in
                    // either case.
                    if (response != null) {
                        finish();
                    }
                }
            };
            BaseErrorListener errorListener = new BaseErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                    super.onErrorResponse(error);
                }
            };
            RequestHttp.getJsonWithDefaults(getApplicationContext(), this,
                    ConstantUrl.RESET_PASSWORD_URL, params, listener, errorListener);
        }
    }


    private void startCountdown() {
    	sendCodeButton.setEnabled(false);
        // 60 ticks of one second each.
        countdown = 60;
        timer = new Timer();
        // RerHandler is created here on the main thread, so its messages are handled there. It
        // holds only weak references to the button and timer, so queued messages do not keep them
        // alive.
        handler = new RerHandler(sendCodeButton, this.timer);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so the UI change is handed to the handler
                // as message 1.
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // The first tick fires after 1000 ms and then every 1000 ms after that.
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Static, so it holds no implicit reference to the activity; the counter it updates is the
     * static countdown field.
     */
    static final class RerHandler extends Handler {
        private final WeakReference<TextView> viewRef;
        private final WeakReference<Timer> timerRef;

        public RerHandler(TextView view, Timer timer) {
            this.viewRef = new WeakReference<TextView>(view);
            this.timerRef = new WeakReference<Timer>(timer);
        }

        @Override
        public void handleMessage(Message msg) {
            TextView view = this.viewRef.get();
            Timer timer = this.timerRef.get();
            // If either referent has been collected, the message is ignored.
            if (view != null && timer != null) {
                switch (msg.what) {
                    case 0:
                        timer.cancel();
                        view.setEnabled(true);
                        view.setText(R.string.user_btn_get);
                        break;
                    case 1:
                        // Tracing from 60: the first tick shows 59. The sixtieth tick reaches 0,
                        // briefly sets "0", then replaces it with the get-code label, re-enables
                        // the button and stops the timer.
                        countdown--;
                        view.setText(countdown.toString());
                        if (countdown == 0) {
                            view.setEnabled(true);
                            view.setText(R.string.user_btn_get);
                            timer.cancel();
                        }
                        break;
                    default:
                        break;
                }
            }
            
        }
    }
}
