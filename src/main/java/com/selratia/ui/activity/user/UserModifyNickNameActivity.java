/*
 * Lets the user edit either their nickname or their age and save it to the server, picking the
 * mode from the boolean intent extra "isNickName", which defaults to nickname when absent.
 * onContentSet fills the edit box from the locally stored value, and selecting the save menu item
 * runs submit. submit posts the trimmed text under the matching key, with the stored token as a
 * header. A successful response stores the same value locally under the same key and closes the
 * screen, while an error shows the server's message.
 */
package com.selratia.ui.activity.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称
 */
@SuppressLint("InflateParams")
public class UserModifyNickNameActivity extends BaseTopBarDelayActivity {

    /**
     * Assigned in onContentSet; submit reads it and would throw if it were still null.
     */
    private EditTextWithDel nickNameEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_modify_nick_name);
        // The same extra is re-read at each decision point, so title, prefill, request key and
        // stored key all follow one mode.
        if(getIntent().getBooleanExtra("isNickName",true)){
            setCenterTitle("修改昵称");
        }else{
            setCenterTitle("修改年龄");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_right_txt, menu);
        MenuItem saveItem = menu.findItem(R.id.txtMenu);
        saveItem.setTitle(R.string.action_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item runs submit before the base class handles the selection.
        submit();
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        // Trimmed, so input of only spaces counts as empty and is rejected below.
        final String nickName = nickNameEdit.getText().toString().trim();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response does nothing, so the screen stays open and nothing is stored.
                if (response != null) {
                    // The success message sits inside the "result" object, while the error handler
                    // reads "msg" from the top level of the body.
                    JSONObject jsonObject = response.optJSONObject("result");
                    if (jsonObject != null) {
                        showToast(jsonObject.optString("msg"));

                    }
                    // The local copy is written only after the server replies, so a failed request
                    // leaves the stored value unchanged; for example, age "25" is posted as age=25
                    // and then saved under "age".
                    if(getIntent().getBooleanExtra("isNickName",true)){
                        DiskUser.putString(UserModifyNickNameActivity.this,"nickName",nickName);
                    }else{
                        DiskUser.putString(UserModifyNickNameActivity.this,"age",nickName);
                    }

                    finish();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Errors with no network response show nothing, and a body that is not valid
                    // JSON is only logged.
                    if (error.networkResponse != null) {
                        String json = new String(error.networkResponse.data, "UTF-8");
                        JSONObject jsonObject = new JSONObject(json);
                        showToast(jsonObject.optString("msg"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The empty-input prompt asks for a nickname in both modes.
        if("".equals(nickName)){
            showToast("请输入昵称！");

        }else{
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("token",DiskUser.getString(this, "token"));
            HashMap<String, String> params = new HashMap<String, String>();
            if(getIntent().getBooleanExtra("isNickName",true)){
                params.put("nickName", nickName);
            }else{
                params.put("age", nickName);
            }
            RequestHttp.postJson(getApplicationContext(),this, ConstantUrl.USER_INFO_MODIFY_URL,headers, params, listener,errorListener);
        }
    }

    @Override
    protected void onContentSet() {
        nickNameEdit = (EditTextWithDel) findViewById(R.id.modify_nickname_edt);
        if(getIntent().getBooleanExtra("isNickName",true)){
            nickNameEdit.setText(DiskUser.getString(this, "nickName"));
        }else{
            nickNameEdit.setText(DiskUser.getString(this, "age"));
            // Age mode restricts the keyboard to digits; nickname mode keeps the input type from
            // the layout.
            nickNameEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }
}
