/*
 * Screen where a user changes their password. The save button validates three inputs in a fixed
 * order and shows an error on the first one that fails. When all checks pass, it posts the old,
 * new and confirmation passwords, with the stored token as a header, to the change-password URL. A
 * progress dialog stays open for the whole request. The server's message is shown afterwards, and
 * the inputs are cleared when a response arrives.
 */
package com.selratia.ui.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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
import com.selratia.ui.utils.MaterialDialogsHelp;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 修改密码
 */
public class UserModifyPassWdActivity extends BaseTopBarDelayActivity {

    private ShapeTextView saveButton;
    EditTextWithDel currentPwdInput;
    EditTextWithDel newPwdInput;
    EditTextWithDel surePwdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        setCenterTitle(R.string.user_modify_passwd);
    }

    /**
     * Looks up the views from activity_modify_password, which onCreate sets. The ids must exist in
     * that layout or the casts and the listener call fail.
     */
    @Override
    protected void onContentSet() {
        currentPwdInput = (EditTextWithDel) findViewById(R.id.current_pwd_mod);
        newPwdInput = (EditTextWithDel) findViewById(R.id.new_pwd_mod);
        surePwdInput = (EditTextWithDel) findViewById(R.id.sure_pwd_mod);
        saveButton = (ShapeTextView) findViewById(R.id.save_password);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    /**
     * 提交密码
     */
    final void submitPassword() {
        // Checks are nested, so only the first failure gets an error and the later checks are
        // skipped. For example, an empty current password with mismatched new ones marks only the
        // current field.
        final String currentPass = currentPwdInput.getText().toString();
        final String newPass = newPwdInput.getText().toString();
        String surePass = surePwdInput.getText().toString();
        if (TextUtils.isEmpty(currentPass)) {
            currentPwdInput.setError(getString(R.string.error_not_empty_passwd));
        } else {
            // The new password must pass RegularHelper.isValidPassword with the arguments 6 and 10
            // before the confirmation is compared.
            if (!RegularHelper.isValidPassword(newPass, 6, 10)) {
                newPwdInput.setError(getResources().getString(R.string.regex_passwd_error));
            } else {
                // The confirmation is not validated on its own, because it must equal the new
                // password, which has already passed validation.
                if (!newPass.equals(surePass)) {
                    surePwdInput.setError(getResources().getString(R.string.user_passwd_no_equals));
                } else {
                    // The dialog opens before the request, and both the success and error
                    // listeners dismiss it.
                    showDialog(getString(R.string.user_menu_modify_passwd));
                    Response.Listener listener = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            dismissDialog();
                            // A non-null response clears all three inputs, even when it has no
                            // "result" object and so no message is shown. A null response leaves
                            // the inputs as typed.
                            if (response != null) {
                                JSONObject result = response.optJSONObject("result");
                                if (result != null) {
                                    MaterialDialogsHelp.showMessage(UserModifyPassWdActivity.this, result.optString("msg"), R.string.dialog_positive_text, 0);
                                }
                                currentPwdInput.setText(null);
                                newPwdInput.setText(null);
                                surePwdInput.setText(null);
                            }
                        }
                    };
                    // The error path only closes the dialog and then uses the base listener's
                    // handling. The inputs are kept so the user can retry.
                    BaseErrorListener errorListener = new BaseErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dismissDialog();
                            super.onErrorResponse(volleyError);
                        }
                    };
                    HashMap<String, String> headers = new HashMap<>();
                    // The session token is read from DiskUser storage under the key "token".
                    headers.put("token", DiskUser.getString(UserModifyPassWdActivity.this, "token"));
                    HashMap<String, String> params = new HashMap<>();
                    params.put("oldPwd", currentPass);
                    params.put("newPwd", newPass);
                    // The confirmation is sent as well as the new password, under "reNewPwd".
                    params.put("reNewPwd", surePass);
                    RequestHttp.postJson(getApplicationContext(), UserModifyPassWdActivity.this, ConstantUrl.CHANGE_PASSWORD_URL, headers, params, listener, errorListener);
                }
            }
        }
    }
}
