/*
 * Binds a phone number to the logged-in account in two steps. requestSmsCode sends the phone
 * number and starts a 60-second countdown on the code button. The response stores smsId, and a
 * failed request cancels the countdown through RerHandler. bindPhone then sends smsId, the entered
 * code and the stored token, and saves the phone field locally when the answer arrives. A Timer
 * thread posts one tick per second to RerHandler, which updates the button on the main thread and
 * restores it at 0. onDestroy cancels both the handler's messages and the timer.
 */
package com.selratia.ui.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.app.utils.RegularHelper;
import com.app.view.EditTextWithDel;
import com.app.view.ShapeTextView;
import com.selratia.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone binding: the first button requests an SMS code and starts a 60-second countdown, and the
 * second sends that code together with the smsid returned for it.
 */
public class UserBindPhoneActivity extends BaseTopBarDelayActivity
{
    ShapeTextView identifyCodeButton;
    private ShapeTextView bindPhoneButton;
    EditTextWithDel phoneEdit;
    private EditTextWithDel codeEdit;

    /**
     * A new Timer is made for each countdown.
     */
    private Timer timer;
    /**
     * Static, so the count is shared by every instance of this screen; each new countdown resets
     * it to 60.
     */
    private static Integer countdownSeconds = 0;
    /**
     * Replaced by each countdown; requestSmsCode's error listener uses it to cancel the current
     * one.
     */
    RerHandler handler;
    /**
     * Holds the smsid from the last code response and is sent with the bind request.
     */
    String smsId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        setCenterTitle("手机绑定");
    }

    @Override
    protected void onContentSet()
    {
        // The injector attaches the click listeners; the fields are then looked up directly.
        ButterKnife.inject(this);
        identifyCodeButton = (ShapeTextView)findViewById(R.id.btnIdentifCode);
        bindPhoneButton = (ShapeTextView)findViewById(R.id.btnBindPhone);
        phoneEdit = (EditTextWithDel)findViewById(R.id.editPhoneNum);
        codeEdit = (EditTextWithDel)findViewById(R.id.editIdentifCode);
    }

    @Override
    protected void onDestroy()
    {
        if (handler != null)
        {
            // Drops queued tick messages so none reach the views after the screen is gone.
            handler.removeCallbacksAndMessages(null);
        }
        // Stops the countdown's thread, so no more ticks are posted.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @OnClick({R.id.btnIdentifCode, R.id.btnBindPhone})
    public void onClick(View v)
    {
        // 隐藏键盘
        View view = getWindow().peekDecorView();
        // peekDecorView returns null while the window has no decor yet, so the keyboard is hidden
        // only when a window exists.
        if (view != null)
        {
            InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        switch (v.getId())
        {
            case R.id.btnIdentifCode:
                requestSmsCode();
                break;

            case R.id.btnBindPhone:
                String code = codeEdit.getText().toString();
                // Only emptiness is checked before the code is sent.
                if (code.isEmpty())
                {
                    showToast(getResources().getString(R.string.bind_code_remind));
                }
                else
                {
                    // Blocks repeated taps from sending duplicate bind requests while this one is
                    // pending; the answer makes the button clickable again.
                    bindPhoneButton.setClickable(false);
                    bindPhone(RegularHelper.filterInput(code));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发起绑定请求
     */
    private void bindPhone(String code)
    {

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
                // Both listeners restore the button, so it is locked only while the request is
                // pending.
                bindPhoneButton.setClickable(true);
                if (jsonObject != null)
                {
                    // Any non-null body counts as an answer: its msg is shown and the phone is
                    // saved.
                    showToast(jsonObject.optString("msg"));
                    // Stores whatever the phone field holds when the response arrives, which may
                    // differ from the number the code was sent to.
                    DiskUser.putString(UserBindPhoneActivity.this, "phone", phoneEdit.getText().toString());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                bindPhoneButton.setClickable(true);
                if (volleyError != null)
                {
                    if (volleyError.networkResponse != null)
                    {
                        // Server errors carry a JSON body whose msg is shown; a body that is not
                        // JSON shows 解析异常.
                        String result = new String(volleyError.networkResponse.data);
                        try
                        {
                            JSONObject json = new JSONObject(result);
                            showToast(json.optString("msg"));
                        } catch (JSONException e)
                        {
                            showToast("解析异常");
                        }
                    }
                    else
                    {
                        showToast("网络异常");
                    }
                }
                else
                {
                    showToast("网络异常");
                }
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        // smsId is set only by a successful code request, so it is null if none has returned yet.
        params.put("smsid", smsId);
        params.put("code", code);
        // The token is sent as a request parameter here, not as a header.
        params.put("token", DiskUser.getString(this, "token"));
        RequestHttp.getJsonWithDefaults(getApplicationContext(), this, ConstantUrl.BIND_PHONE_URL, params, listener, errorListener);
    }

    private void requestSmsCode()
    {
        String phoneNum = phoneEdit.getText().toString();
        // Only an empty field is rejected here.
        if (null != phoneNum && !"".equals(phoneNum))
        {
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject jsonObject)
                {
                    if (jsonObject != null)
                    {
                        // Kept for bindPhone; each successful code request overwrites it.
                        smsId = jsonObject.optString("smsid");
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    try
                    {
                        // Only server answers show a message; a failure without a response just
                        // ends the countdown.
                        if (volleyError.networkResponse != null)
                        {
                            String result = new String(volleyError.networkResponse.data, "UTF-8");
                            JSONObject json = new JSONObject(result);
                            showToast(json.optString("msg"));
                        }
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // handler is null only if no countdown has started. Message 0 hits the default
                    // branch, which cancels the timer and restores the button at once.
                    if (handler != null)
                    {
                        // The button is re-enabled here and again by the default branch.
                        identifyCodeButton.setEnabled(true);
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                }
            };
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("phone", phoneNum);
            RequestHttp.getJsonWithDefaults(getApplicationContext(), UserBindPhoneActivity.this, ConstantUrl.BIND_PHONE_CODE_URL, params, listener, errorListener);
            // The countdown starts without waiting for the response, and a failed request ends it
            // through the error listener.
            startCountdown();
        }
        else
        {
            showToast("手机号码必须是5-11位数字");
        }
    }

    private void startCountdown()
    {
        identifyCodeButton.setEnabled(false);
        // Resets the shared count, so a countdown that ended early at, for example, 55 still
        // restarts from 60.
        countdownSeconds = 60;
        timer = new Timer();
        // The handler is created on the main thread, so ticks posted from the Timer thread update
        // the button on the UI thread.
        handler = new RerHandler(identifyCodeButton, timer);
        // The first tick comes after 1 s and then every 1 s, so 60 ticks take the count from 60 to
        // 0 in about a minute.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Each tick sends what 1, which reaches the counting branch.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    /**
     * Weak references keep queued messages from holding the button or timer alive. Once either is
     * cleared, incoming messages are ignored.
     */
    static final class RerHandler extends Handler
    {
        /**
         * Weak reference, so a pending message does not keep the button alive.
         */
        private final WeakReference<TextView> textRef;
        /**
         * Weak reference, so the handler can cancel the timer that feeds it without holding it.
         */
        private final WeakReference<Timer> timerRef;

        public RerHandler(TextView textView, Timer timer)
        {
            textRef = new WeakReference<TextView>(textView);
            timerRef = new WeakReference<Timer>(timer);
        }

        @Override
        public void handleMessage(Message msg)
        {
            TextView textView = textRef.get();
            Timer timer = timerRef.get();
            // Either reference being cleared makes the message a no-op.
            if (textView != null && timer != null)
            {
                switch (msg.what)
                {
                    case 1:
                        // Counts down the shared static value: the first tick shows 59, and the
                        // 60th tick reaches 0.
                        countdownSeconds--;
                        textView.setText(countdownSeconds.toString());
                        // At 0 the timer is cancelled and the button is re-enabled with its
                        // original text.
                        if (countdownSeconds == 0)
                        {
                            textView.setEnabled(true);
                            textView.setText(R.string.bind_phone_put_msg);
                            timer.cancel();
                        }
                        break;
                    default:
                        // Reached by what 0 from the error listener; it cancels the timer and
                        // restores the button at any count.
                        timer.cancel();
                        textView.setEnabled(true);
                        textView.setText(R.string.bind_phone_put_msg);
                        break;
                }
            }
        }
    }
}
