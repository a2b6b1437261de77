/*
 * Edits either the nickname or the age on one screen, chosen by the "isNickName" intent extra,
 * which defaults to nickname. The field is filled from DiskUser, the save menu item validates the
 * text and posts it under "nickName" or "age" to the user-info modify endpoint, and on a non-null
 * response the new value is stored in DiskUser and the field is cleared.
 */
package com.selratia.ui.activity.user;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.app.view.EditTextWithDel;
import com.selratia.R;
import com.selratia.ui.utils.MaterialDialogsHelp;

import java.util.HashMap;

import org.json.JSONObject;

public class UserModifyNameAgeActivity extends BaseTopBarDelayActivity {

    EditTextWithDel nameEdit;
    /**
     * True for nickname editing, false for age. onCreate's title and onContentSet's prefill both
     * read it, so it must be set before they run.
     */
    boolean nickNameMode;

    @Override
    protected void initView() {
        nickNameMode = getIntent().getBooleanExtra("isNickName", true);//默认为修改昵称
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_modify_nick_name);
        setCenterTitle(nickNameMode ? R.string.user_modify_name : R.string.user_modify_age);
    }

    @Override
    protected void onContentSet() {
        nameEdit = (EditTextWithDel)findViewById(R.id.edt_nickname_age);
        if(nickNameMode) {
            nameEdit.setText(DiskUser.getString(this, "nickName"));
        } else {
            nameEdit.setText(DiskUser.getString(this, "age"));
            // In age mode the keyboard is limited to digits; the range is still checked in submit.
            nameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Places the cursor after the prefilled text.
        nameEdit.setSelection(nameEdit.getText().toString().length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_right_txt, menu);
        menu.findItem(R.id.txtMenu).setTitle(R.string.action_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item triggers submit, not only the save entry.
        submit();
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        final String strName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(strName)) {
            // An empty or all-space entry gets a mode-specific error and sends nothing.
            nameEdit.setError(getResources().getString(nickNameMode ? R.string.user_write_name : R.string.user_write_age));
        } else if (nickNameMode && strName.length() >= 10) {
            // Lengths of 10 or more are rejected, so a nickname can have at most 9 characters
            // after trimming.
            nameEdit.setError(getResources().getString(R.string.user_name_limit));
        } else if(!nickNameMode && (!strName.matches("^[1-9]{1}[0-9]{0,2}$"))) {
            // The pattern accepts 1 to 999 with no leading zero: "25" and "100" pass, while "0",
            // "07" and "1000" fail.
            nameEdit.setError(getResources().getString(R.string.user_age_limit));
        } else {

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleSaveResponse(response);
                }

                // A non-null response is treated as success. The screen stays open, and clearing
                // the field only happens after the new value has been stored.
                public void handleSaveResponse(JSONObject response) {
                    if (response != null) {
                        JSONObject jsonObject = response.optJSONObject("result");
                        if (jsonObject != null) {
                            MaterialDialogsHelp.showMessage(UserModifyNameAgeActivity.this, jsonObject.optString("msg"), R.string.dialog_positive_text, 0);
                        }
                        if(nickNameMode) {
                            DiskUser.putString(UserModifyNameAgeActivity.this, "nickName", strName);
                        } else {
                            DiskUser.putString(UserModifyNameAgeActivity.this, "age", strName);
                        }
                        nameEdit.setText(null);
                    }//endif response
                }
            };

            BaseErrorListener errorListener = new BaseErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                    super.onErrorResponse(error);
                }
            };

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("token", DiskUser.getString(this, "token"));

            HashMap<String, String> postParams = new HashMap<String, String>();
            // Only the field being edited is sent, under the key that matches the DiskUser entry
            // updated on success.
            if(nickNameMode) {
                postParams.put("nickName", strName);
            } else {
                postParams.put("age", strName);
            }

            RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.USER_INFO_MODIFY_URL, headers, postParams, listener, errorListener);
        }
    }
}
