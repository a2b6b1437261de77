/*
 * Lets the signed-in user change their password: submitChange reads three fields when save is
 * tapped, checks them locally, then posts them with the stored token to the change-password
 * endpoint. The save button is disabled while the request is in flight and re-enabled by either
 * listener. On success the server's result message is shown and the screen closes; on failure the
 * "msg" from the error body is shown when the body parses as JSON.
 */
package com.selratia.ui.activity.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.app.view.EditTextWithDel;
import com.app.view.ShapeTextView;
import com.selratia.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */

@SuppressLint("InflateParams")
public class ModifyPasswordActivity extends BaseTopBarDelayActivity {

    private EditTextWithDel currentPwdEdit;
    private EditTextWithDel newPwdEdit;
    private EditTextWithDel surePwdEdit;
    ShapeTextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        setCenterTitle("");
    }

    @Override
    protected void onContentSet() {
        // Views are looked up here, so submitChange relies on this having run before the button
        // can be tapped.
        currentPwdEdit = (EditTextWithDel) findViewById(R.id.current_pwd_mod);
        newPwdEdit = (EditTextWithDel) findViewById(R.id.new_pwd_mod);
        surePwdEdit = (EditTextWithDel) findViewById(R.id.sure_pwd_mod);
        saveButton = (ShapeTextView) findViewById(R.id.save_password);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });
    }

    /**
     * 提交修改的密码
     */
    final void submitChange() {
        // Trimming makes whitespace-only input count as empty: "   " becomes "" and fails the
        // first check.
        final String currentPwd = currentPwdEdit.getText().toString().trim();
        final String newPwd = newPwdEdit.getText().toString().trim();
        final String surePwd = surePwdEdit.getText().toString().trim();
        if ("".equals(currentPwd)) {
            showToast("当前密码不能为空！");
        } else if ("".equals(newPwd)) {
            showToast("新密码不能为空！");
        } else if ("".equals(surePwd)) {
            showToast("确认密码不能为空！");
        } else if (!newPwd.equals(surePwd)) {
            showToast("确认密码不一致！");
        } else {
            //发送服务器
            Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject json) {
                    // Re-enabled first so the button works again whatever the response holds.
                    saveButton.setEnabled(true);
                    if (json != null) {
                        JSONObject result = json.optJSONObject("result");
                        if (result != null) {
                            showToast(result.optString("msg"));
                        }
                        // The screen closes whenever a non-null response arrives, even if it has
                        // no "result" object and no message was shown.
                        finish();
                    }

                }
            };
            // Disabled just before the request is sent, so a second tap cannot submit again until
            // one of the listeners runs.
            saveButton.setEnabled(false);
            Response.ErrorListener eListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    saveButton.setEnabled(true);
                    String body = null;
                    JSONObject json;
                    try {
                        // With no network response no toast is shown and only the button is
                        // re-enabled; a body that is not JSON is only logged.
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
                }
            };

            HashMap<String, String> headMap = new HashMap<String, String>();
            // The stored token identifies the user whose password is changed.
            headMap.put("token", DiskUser.getString(this, "token"));
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("", currentPwd);
            paramsMap.put("", newPwd);
            paramsMap.put("", surePwd);

            RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.CHANGE_PASSWORD_URL, headMap,
                    paramsMap, mListener, eListener);
        }
    }

}
