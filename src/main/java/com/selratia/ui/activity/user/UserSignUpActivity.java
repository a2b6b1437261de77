/*
 * Runs the sign-up screen: it checks the phone number, asks the server to send an SMS code, then
 * sends the registration form and hands the phone and password back to the caller. sendVerifyCode
 * issues the code request and immediately calls startCountdown, which disables the code button and
 * ticks once per second through RerHandler. smsId is the shared link between the two requests: the
 * code response stores it and submitRegister sends it. Both error listeners send message 0 to
 * timerHandler, which stops the countdown early so the user can ask for a new code.
 */
package com.selratia.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.selratia.ui.utils.MaterialDialogsHelp;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UserSignUpActivity extends BaseTopBarDelayActivity implements View.OnClickListener {

    private EditTextWithDel phoneEdit, verifyEdit, passwordEdit, confirmPasswordEdit;
    private ShapeTextView verifyButton, registerButton;
    CheckBox clauseCheckBox;
    private TextView protocolLink;
    /**
     * Result code passed to setResult on successful registration; the result intent carries the
     * "PHONE" and "PASSWD" extras.
     */
    public static final int REGISTER_RESULT_CODE = 101;
    /**
     * Seconds left on the code button. It is static, so every instance of this screen shares it;
     * RerHandler counts it down from 60 and stops at 0.
     */
    private static Integer countdown = 0;
    private Timer timer;
    /**
     * Stays null until the first code request, so both error listeners check it before posting a
     * reset.
     */
    RerHandler timerHandler;
    /**
     * Filled from the "smsid" field of the code response. Until that response arrives it stays
     * empty, and that empty value is what gets sent.
     */
    String smsId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setCenterTitle(R.string.stirng_registe);
    }

    /**
     * Binds the form views and routes all three clickable views to onClick, which dispatches on
     * view id.
     */
    @Override protected void onContentSet() {
        phoneEdit = (EditTextWithDel) findViewById(R.id.userphone_ed);
        verifyEdit = (EditTextWithDel) findViewById(R.id.verify);
        passwordEdit = (EditTextWithDel) findViewById(R.id.pwd_ed);
        confirmPasswordEdit = (EditTextWithDel) findViewById(R.id.confirm_pwd_ed);
        verifyButton = (ShapeTextView) findViewById(R.id.post_verify);
        registerButton = (ShapeTextView) findViewById(R.id.register_btn);
        clauseCheckBox = (CheckBox) findViewById(R.id.clause_chk);
        protocolLink = (TextView) findViewById(R.id.link_tv);

        verifyButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        protocolLink.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId())  {
            case R.id.post_verify:
                sendVerifyCode();
                break;
            case R.id.register_btn:
                submitRegister();
                break;
            case R.id.link_tv:
                openProtocol();
                break;
        }
    }

    /**
     * Empty and malformed numbers get the same field error, and either one stops the method before
     * any request or countdown starts.
     */
    private void sendVerifyCode() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.setError(getResources().getString(R.string.str_registe_phone));
            return;
        }

        if (!RegularHelper.isPhoneNumber(phone)) {
            phoneEdit.setError(getResources().getString(R.string.str_registe_phone));
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("phone", phone);
        // The countdown starts right after this call without waiting for the reply. Success only
        // records smsId; failure resets the button through message 0.
        RequestHttp.getJsonWithDefaults(getApplicationContext(), this, ConstantUrl.SEND_AUTH_CODE_URL, params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleSmsResponse((JSONObject)response);
                    }

                    public void handleSmsResponse(JSONObject response) {
                        // A null reply leaves smsId at its earlier value.
                        if (response != null) {
                            smsId = response.optString("smsid");
                        }
                    }
                }, new BaseTopBarDelayActivity.BaseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        if (timerHandler != null) {
                            Message msg = timerHandler.obtainMessage();
                            msg.what = 0;
                            timerHandler.sendMessage(msg);
                        }
                    }
                });
        startCountdown();
    }

    /**
     * Checks run in a fixed order: terms box, phone, code, password, confirmation present,
     * confirmation matches. Each failure shows one message and returns, so only the first failing
     * check is ever reported.
     */
    private void submitRegister() {
        final String rawPhone = phoneEdit.getText().toString().trim();
        // The raw text is validated below, but the formatted value is what gets sent and stored.
        final String phone = RegularHelper.formatPhone(rawPhone);
        final String passwd = passwordEdit.getText().toString().trim();
        final String confirmPasswd = confirmPasswordEdit.getText().toString().trim();
        final String verify = verifyEdit.getText().toString().trim();

        if(!clauseCheckBox.isChecked()) {
            // Confirming the dialog only ticks the box. The user must tap register again to
            // submit.
            MaterialDialogsHelp.showMessageWithCallback(this, R.string.agree_agreement, R.string.dialog_positive_text, 0,
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            clauseCheckBox.setChecked(true);
                        }
                    });
            return ;
        }

        if(!RegularHelper.isPhoneNumber(rawPhone)) {
            phoneEdit.setError(getResources().getString(R.string.str_registe_phone));
            return ;
        }

        if("".equals(verify)) {
            MaterialDialogsHelp.showMessage(this, R.string.user_write_verify_code, R.string.dialog_positive_text, 0);
            return ;
        }

        // Password rule from RegularHelper with bounds 6 and 10; failing it marks the password
        // field.
        if(!RegularHelper.isValidPassword(passwd, 6, 10)) {
            passwordEdit.setError(getResources().getString(R.string.regex_passwd_error));
            return ;
        }

        if("".equals(confirmPasswd)) {
            confirmPasswordEdit.setError(getResources().getString(R.string.user_write_confirm_pwd));
            return ;
        }
        if(!confirmPasswd.equals(passwd)) {
            confirmPasswordEdit.setError(getResources().getString(R.string.user_passwd_no_equals));
            return ;
        }
        // This progress dialog is dismissed in both the success and error listeners.
        showDialog(getString(R.string.user_submit_ing));
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("userName", phone);
        params.put("password", passwd);
        params.put("confirm_password", confirmPasswd);
        params.put("code", verify);
        params.put("smsid", smsId);
        params.put("isPhone", "true");
        params.put("device", "android");
        params.put("version", SystemHelper.getVersionName(this));
        params.put("baiduUserId", DiskUser.getString(this, "bd_userId"));
        params.put("channelId", DiskUser.getString(this, "bd_channelId"));
        RequestHttp.getJsonWithDefaults(getApplicationContext(), this, ConstantUrl.REGISTER_URL, params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleRegisterResponse((JSONObject)response);
                    }

                    // Saves the returned token, nickname and user id along with the formatted
                    // phone. It then returns the phone and password to the caller and closes. A
                    // null reply only dismisses the dialog and leaves the screen open.
                    public void handleRegisterResponse(JSONObject response) {
                        dismissDialog();
                        if (response != null) {
                            String token = response.optString("token");
                            String nickName = response.optString("nickName");
                            String userId = response.optString("userId");
                            DiskUser.putString(UserSignUpActivity.this, "token", token);
                            DiskUser.putString(UserSignUpActivity.this, "nickName", nickName);
                            DiskUser.putString(UserSignUpActivity.this, "userId", userId);
                            DiskUser.putString(UserSignUpActivity.this, "phone", phone);
                            DiskUser.putString(UserSignUpActivity.this, "password", null);
                            // The launching intent is reused as the result data.
                            Intent intent = UserSignUpActivity.this.getIntent();
                            intent.putExtra("PHONE", phone);
                            intent.putExtra("PASSWD", passwd);
                            UserSignUpActivity.this.setResult(REGISTER_RESULT_CODE, intent);
                            UserSignUpActivity.this.finish();
                        }
                    }
                }, new BaseTopBarDelayActivity.BaseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        super.onErrorResponse(error);
                        // A failed registration also releases the code button, so a fresh code can
                        // be requested right away.
                        if (timerHandler != null) {
                            Message msg = timerHandler.obtainMessage();
                            msg.what = 0;
                            timerHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Opens the service agreement in WebViewActivity, passing the page title and URL as extras.
     */
    private void openProtocol() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TITLE", getString(R.string.user_protocol));
        intent.putExtra("WEBURL", ConstantUrl.SERVICE_PROTOCOL_URL);
        startActivity(intent);
    }

    /**
     * Holds the button and timer only weakly, so queued messages do not keep them alive; if either
     * has been cleared, the message is ignored. what 0 resets at once, what 1 is one tick.
     */
    static final class RerHandler extends Handler {
        private final WeakReference<TextView> viewRef;
        private final WeakReference<Timer> timerRef;
        public RerHandler(TextView v, Timer t) {
            viewRef = new WeakReference<TextView>(v);
            timerRef = new WeakReference<Timer>(t);
        }

        @Override
        public void handleMessage(Message msg) {
            TextView view = viewRef.get();
            Timer timer = timerRef.get();
            if (view != null && timer != null) {
                switch(msg.what) {
                    case 0:
                        // Cancelling the timer stops further ticks. Restoring the label and
                        // enabling the button let the user request again.
                        timer.cancel();
                        view.setEnabled(true);
                        view.setText(R.string.user_btn_get);
                        break;
                    case 1:
                        // After startCountdown sets 60, the first tick shows 59; the sixtieth
                        // tick, about a minute later, reaches 0, restores the label and cancels
                        // the timer.
                        countdown--;
                        view.setText(countdown.toString());
                        if (countdown == 0) {
                            view.setEnabled(true);
                            view.setText(R.string.user_btn_get);
                            timer.cancel();
                        }
                        break;
                }
            }
        }
    };

    /**
     * The TimerTask runs on the Timer's own thread and only posts messages. The handler was
     * created on the thread that called this method, and all view changes happen there. The first
     * tick comes after 1000 ms, then every 1000 ms.
     */
    private void startCountdown() {
        verifyButton.setEnabled(false);
        countdown = 60;
        timer = new Timer();
        timerHandler = new RerHandler(verifyButton, timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = timerHandler.obtainMessage();
                msg.what = 1;
                timerHandler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    /**
     * Drops queued ticks and resets, and stops the timer, so nothing touches the button after the
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (timerHandler != null) {
            timerHandler.removeMessages(0);
            timerHandler.removeMessages(1);
        }
        if (timer != null) timer.cancel();
        smsId = null;
        super.onDestroy();
    }
}
