/*
 * Shows the user's past feedback messages as a scrolling list and lets them post a new one.
 * createEmptyView inflates the layout, builds the RecyclerView and its adapter, and wires the
 * input views; onViewsReady then loads the existing entries, sending the stored token as a header,
 * and fills the adapter. Pressing the enter view hides the keyboard and posts the trimmed text. On
 * success, the entry the server returns is appended to the same adapter and scrolled into view.
 */
package com.selratia.ui.activity.user;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.utils.SystemHelper;
import com.selratia.R;
import com.selratia.data.entity.FeedBack;
import com.selratia.ui.adpter.FeedBackAdapter;
import com.selratia.ui.holder.user.FeedBackLeftHolder;
import com.selratia.ui.holder.user.FeedBackRightHolder;
import com.selratia.ui.utils.MaterialDialogsHelp;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserFeedbackActivity extends BaseTopBarNetActivity implements View.OnClickListener {
    private TextView enterButton;
    EditText feedbackEdit;
    RecyclerView recyclerView;
    /**
     * Created in initRecyclerView; both the initial load and a successful submit write into it, so
     * it must exist before either response arrives.
     */
    FeedBackAdapter<FeedBack> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(R.string.feedback);
    }

    @Override
    protected View createEmptyView() {
        // With attachToRoot set to true, inflate returns the content container rather than the
        // layout's own root, so the lookups below search the whole container.
        View contentView = getLayoutInflater().inflate(R.layout.activity_feedback, getContentContainer(), true);
        initRecyclerView(contentView);
        findViews(contentView);
        return contentView;
    }

    @Override
    protected void onViewsReady() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Runs before parsing, so the content is shown even when the list cannot be
                // parsed.
                showContent();
                List<FeedBack> list = null;
                // If adviceList is missing or malformed, the JSONException is swallowed and list
                // stays null, which is passed to setItems as is.
                try {
                    list = JSONParse.parseList(response.optString("adviceList"), FeedBack.class);

                } catch (JSONException ignored) {
                }
                adapter.setItems(list);
            }

        };
        BaseErrorListener errorListener = new BaseErrorListener();
        HashMap<String, String> headers = new HashMap<>(2);
        // The token is read from disk storage under the key "token" and travels as a request
        // header, not as a parameter.
        headers.put("token", DiskUser.getString(this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.ADVICE_LIST_URL, headers, null, listener, errorListener);
    }

    private void submitFeedback() {
        String content = feedbackEdit.getText().toString().trim();
        // Whitespace-only input trims to empty, so no dialog is shown and no request is sent.
        if(TextUtils.isEmpty(content)){
            return;
        }
        // Both listeners below dismiss this dialog, so it closes on success and on error.
        showDialog(getString(R.string.user_saving_data));
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                dismissDialog();
                if (response != null) {
                    MaterialDialogsHelp.showMessage(UserFeedbackActivity.this,
                            response.optJSONObject("result").optString("msg"),
                            R.string.dialog_positive_text, 0);
                    // The input is cleared only after the server has answered, so a failed post
                    // keeps the typed text.
                    feedbackEdit.setText("");
                    JSONObject advice = response.optJSONObject("appAdvice");
                    // Without an appAdvice object, the message dialog is still shown but the list
                    // only changes on the next full load.
                    if(advice!=null){
                        FeedBack feedBack = new FeedBack();
                        feedBack.content = advice.optString("content");
                        feedBack.dateStr = advice.optString("dateStr");
                        feedBack.id = advice.optString("id");
                        feedBack.userId = advice.optString("userId");
                        adapter.addItem(feedBack);
                        // Scrolls to the last index: with 5 items before the add, the count
                        // becomes 6 and the list scrolls to position 5.
                        recyclerView.scrollToPosition(adapter.getItemCount()-1);
                    }
                }
            }

        };
        BaseErrorListener errorListener = new BaseErrorListener(){
            // Overridden only to close the progress dialog before the base error handling runs.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                super.onErrorResponse(error);
            }
        };
        final HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        HashMap<String, String> headers = new HashMap<>(2);
        headers.put("token", DiskUser.getString(this, "token"));
        RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.ADVICE_URL, headers, params, listener, errorListener);
    }

    /**
     * 初始化view
     */
    protected void findViews(View contentView) {
        feedbackEdit = (EditText) contentView.findViewById(R.id.edtFeedBack);
        enterButton = (TextView) contentView.findViewById(R.id.txtViewEnter);
        enterButton.setOnClickListener(this);
    }

    private void initRecyclerView(View contentView){
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The constructor registers FeedBackRightHolder with its layout, and setHolderClass adds
        // FeedBackLeftHolder; the adapter decides which one each item uses.
        adapter = new FeedBackAdapter<FeedBack>(R.layout.item_feed_back_right, FeedBackRightHolder.class);
        adapter.setHolderClass(FeedBackLeftHolder.class);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtViewEnter:
                // The keyboard is hidden even when the submit then returns early on empty text.
                SystemHelper.hideSoftInput(this);
                submitFeedback();
                break;
        }
    }

}
