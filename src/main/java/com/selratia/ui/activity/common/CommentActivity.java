/*
 * Lets the user write a comment on either a movie or an activity, chosen by the "TYPE" intent
 * extra. initView reads the identifiers for that type. onContentSet attaches a TextWatcher that
 * caps the text at MAX_LENGTH weighted units and shows how many remain. The menu's commit item
 * checks the text, hides the keyboard and posts the trimmed text with the stored token. On
 * success, the string "com.selratia.event.comment" is posted on the EventBus and the screen
 * closes; on failure it stays open with the text kept.
 */
package com.selratia.ui.activity.common;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.selratia.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * @ClassName: CommentActivity
 * @Description: 写评论
 */
public class CommentActivity extends BaseTopBarDelayActivity {// 填写评论界面
    /**
     * These are the values of the "TYPE" extra. With any other value, initView reads nothing and
     * commit stops after the empty check.
     */
    public static final int TYPE_MOVIE = 0;
    public static final int TYPE_ACTIVITY = 1;
    EditText commentEdit;
    private String movieName, movieCode, activityId;
    private int commentType;
    private TextView countText;
    private MenuItem commitMenuItem;
    /**
     * The limit is in weighted units from countCharacters, not in chars: 400 ASCII letters or 200
     * other characters.
     */
    private static final int MAX_LENGTH = 200; // 最大字数限制

    @Override
    protected void initView() {
        // A missing extra defaults to movie. Movies read "CODE" and "NAME"; activities read
        // "activityId".
        commentType = getIntent().getIntExtra("TYPE", TYPE_MOVIE);
        switch (commentType) {
            case TYPE_MOVIE:
                movieCode = getIntent().getStringExtra("CODE");
                movieName = getIntent().getStringExtra("NAME");
                break;
            case TYPE_ACTIVITY:
                activityId = getIntent().getStringExtra("activityId");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_comment);
        setCenterTitle(R.string.comment_write);

    }

    @Override
    protected void onContentSet() {
        commentEdit = (EditText) findViewById(R.id.editComment);
        countText = (TextView) findViewById(R.id.txtCount);

        commentEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 在action_bar中添加"提交"按钮
        getMenuInflater().inflate(R.menu.menu_right_txt, menu);
        commitMenuItem = menu.findItem(R.id.txtMenu);
        commitMenuItem.setTitle(R.string.commit);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.txtMenu:
                // valid
                if (commentEdit.getText().toString().trim().isEmpty()) {
                    // Whitespace-only text counts as empty. The error is shown on the field, and
                    // returning true stops the submit.
                    commentEdit.setError(getResources().getString(R.string.error_not_empty_comment));
                    return true; // 取消掉
                }
                // 隐藏软键盘
                View view = getWindow().peekDecorView();
                // The keyboard is hidden only when a decor view already exists.
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // begin submit
                switch (commentType) {
                    case TYPE_MOVIE:
                        submitMovieComment();
                        break;
                    case TYPE_ACTIVITY:
                        submitActivityComment();
                        break;
                }
                // After the break, control falls through to super.onOptionsItemSelected, which is
                // also called for every other item.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void submitActivityComment() {
        // The progress dialog stays up until one of the two callbacks dismisses it.
        showDialog(getResources().getString(R.string.comment_submit));
        // request
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dismissDialog();
                // Subscribers to this String event learn that a comment was saved, and then the
                // activity closes.
                EventBus.getDefault().post("com.selratia.event.comment");
                finish();
            }
        };

        BaseErrorListener errorListener = new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialog();
                // The base listener handles the error itself, and the activity stays open so the
                // same text can be sent again.
                super.onErrorResponse(volleyError);
                // 保持界面打开, 不退出
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("activityId", activityId);
        params.put("comment", commentEdit.getText().toString().trim());

        HashMap<String, String> headerParams = new HashMap<String, String>();
        // The token stored in DiskUser goes in a header, while the comment fields go in the body
        // params.
        headerParams.put("token", DiskUser.getString(this, "token"));

        RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.SAVE_ACTIVITY_COMMENT_URL, headerParams, params, listener, errorListener);

    }

    private void submitMovieComment() {
        // Follows the same flow as submitActivityComment, but the body carries the movie code and
        // name and the request goes to the movie comment URL.
        showDialog(getResources().getString(R.string.comment_submit)); // waiting for the result

        // request
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dismissDialog();
                EventBus.getDefault().post("com.selratia.event.comment");
                finish();
            }
        };

        BaseErrorListener errorListener = new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialog();
                super.onErrorResponse(volleyError);
                // 保持界面打开,失败, 不退出
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", movieCode);
        params.put("name", movieName);
        params.put("comment", commentEdit.getText().toString().trim());

        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("token", DiskUser.getString(this, "token"));

        RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.MOVIE_COMMENT_ADD_URL, headerParams, params, listener, errorListener);

    }

    /**
     * Enforces MAX_LENGTH while the user types by deleting the character just before the cursor
     * until the weighted count fits.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private int selectionStart, selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The cursor positions are saved first. The watcher is then detached while trimming,
            // because each editable.delete would fire it again.
            selectionStart = commentEdit.getSelectionStart();
            selectionEnd = commentEdit.getSelectionEnd();

            // 移除监听器
            commentEdit.removeTextChangedListener(textWatcher);

            // Example: with 199 units used, typing "abc" gives 200.5, which rounds to 201 and
            // exceeds 200. So "c" is deleted, leaving 200, which fits.
            while (countCharacters(editable.toString()) > MAX_LENGTH) {
                editable.delete(selectionStart - 1, selectionEnd);
                selectionStart--;
                selectionEnd--;
            }

            // 恢复监听器
            commentEdit.addTextChangedListener(textWatcher);

            updateCountText();
        }
    };

    /**
     * ASCII字符计0.5个，其他字符计1个，结果四舍五入
     */
    private long countCharacters(CharSequence s) {
        // ASCII 0x01 to 0x7e count half a unit each. Every other char counts one unit, including
        // 0x00 and 0x7f.
        double len = 0;
        for (int i = 0; i < s.length(); i++) {
            char tmp = s.charAt(i);
            if (tmp > 0x00 && tmp < 0x7f) { // 判断为ASCII码
                // ASCII码类字符算0.5个
                len += 0.5;
            } else {
                len++;
            }
        }
        // Math.round rounds halves up, so "abc" (1.5 units) counts as 2, and so does "你a".
        return Math.round(len); // 四舍五入为long
    }

    final void updateCountText() {
        // Shows the remaining units, e.g. 200 - 2 = 198 after typing "abc".
        countText.setText(String.valueOf(MAX_LENGTH - getCommentLength()));
    }

    private long getCommentLength() {
        return countCharacters(commentEdit.getText().toString());
    }
}
