/*
 * Shows the signed-in user's messages as a paged vertical list, fetched from the message-list
 * endpoint with the stored token sent as a header. onViewsReady requests the page after
 * currentPage and, when currentPage is 0, replaces the list; the adapter's load-more callback runs
 * loadMessages, which appends the next page. Both response listeners overwrite currentPage with
 * the server's pageNo, so after each response the field holds the last page received. A login
 * event posted on EventBus, or a successful mark-all-read, resets currentPage to 0 and reloads
 * from page 1, and tapping an item with a non-empty url opens it in WebViewActivity.
 */
package com.selratia.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.adapter.holder.FooterHolder;
import com.app.base.app.BaseNetViewActivity;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.utils.DividerGridItemDecoration;
import com.selratia.R;
import com.selratia.data.entity.MessageItem;
import com.selratia.ui.activity.movie.WebViewActivity;
import com.selratia.ui.holder.user.MessageHolder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageActivity extends BaseTopBarNetActivity implements BaseHeadFootAdapter.OnLoadMoreListener<MessageItem> {

    /**
     * Built in code by createEmptyView rather than taken from a layout, and returned there as the
     * screen's content view.
     */
    private RecyclerView recyclerView;
    /**
     * Created in initRecyclerView and used by every response listener and the item click handler;
     * onOptionsItemSelected checks it for null before use.
     */
    BaseHeadFootAdapter<MessageItem> adapter;

    //当前页数
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, and during that time onEvent receives String events
        // posted on the default bus.
        EventBus.getDefault().register(this);
        setCenterTitle("");
    }

    public void onEvent(String arg) {
        // Any other string is ignored; resetting currentPage to 0 makes onViewsReady ask for page
        // 1 and clear the old items once it answers.
        if ("com.selratia.event.Login".equals(arg)) {
            currentPage = 0;
            onViewsReady();
        }
    }

    @Override
    protected void onViewsReady() {
        // Handles the first-page load and every full reload; unlike loadMessages it also ends the
        // loading view and dialog and shows the empty message.
        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                showContent();
                dismissDialog();

                List<MessageItem> list = JSONParse.parseList(json.optString("messageList"), MessageItem.class);
                // Clearing happens only for a reload from the start, so stale items are replaced,
                // while later pages are appended to what is already shown.
                if (currentPage == 0) {
                    adapter.clearItems();
                }

                // optInt yields 0 for a missing field. Example: a reply with pageNo 1 and
                // pageCount 3 sets currentPage to 1, so the next load asks for page 2.
                int pageCount = json.optInt("pageCount");
                currentPage = json.optInt("pageNo");
                adapter.updatePage(pageCount, currentPage);
                adapter.addAll(list);
                // Checked after adding, so the empty message appears only when the whole list, not
                // just this page, has no items.
                if (adapter.getItems().size() == 0) {
                    showMessage(getContentContainer(), "");
                }
            }
        };

        BaseNetViewActivity.BaseErrorListener eListener = new BaseNetViewActivity.BaseErrorListener();
        HashMap<String, String> paramsMap = new HashMap<String, String>(2);
        // Evaluated left to right, so the numeric sum comes first: currentPage 0 gives "1", not
        // "01".
        paramsMap.put("pageNo", currentPage + 1 + "");

        HashMap<String, String> headerMap = new HashMap<String, String>(2);
        // The token is read from DiskUser under "token" on every request, so a fresh login is
        // picked up without extra state here.
        headerMap.put("token", DiskUser.getString(this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.MESSAGE_LIST_URL, headerMap, paramsMap, mListener, eListener);
    }

    @Override
    protected View createEmptyView() {
        // The list is created before initRecyclerView runs, because that method configures this
        // field.
        recyclerView = new RecyclerView(this);
        initRecyclerView();
        return recyclerView;
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size, which lets it skip
        // relayout of itself on item updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new BaseHeadFootAdapter<MessageItem>(R.layout.item_message, MessageHolder.class);
        adapter.setFooter(R.layout.recycler_footer, FooterHolder.class);
        recyclerView.setAdapter(adapter);
        // Scrolling to the end calls onLoadMore on this activity, which starts loadMessages.
        adapter.setOnLoadMoreListener(this);

        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes adapter.getItems() directly; an item without a url
                // does nothing when tapped.
                String url = adapter.getItems().get(position).url;

                if (!TextUtils.isEmpty(url)) {
                    Intent intentWeb = new Intent(MessageActivity.this, WebViewActivity.class);
                    intentWeb.putExtra("WEBURL", url);
                    intentWeb.putExtra("title", adapter.getItems().get(position).title);
                    startActivity(intentWeb);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_right_txt, menu);
        MenuItem menuItem = menu.findItem(R.id.txtMenu);
        // The single menu entry from menu_right_txt is retitled as the mark-all-read action.
        menuItem.setTitle(R.string.message_read);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A missing adapter, a null list or an empty list each only show a toast and return true;
        // markAllRead runs only when at least one message is listed.
        if (adapter == null) {
            showToast("暂无可读消息");
        } else if (adapter.getItems() == null) {
            showToast("暂无可读消息");
        } else if (adapter.getItems().size() == 0) {
            showToast("暂无可读消息");
        } else {
            markAllRead();
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 消息全部标记为已读
     */
    private void markAllRead() {
        // The dialog is dismissed by both the success and the error listener.
        showDialog("");
        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                dismissDialog();
                try {
                    //如果字段不存在，则有可能出现异常
                    JSONObject result = json.optJSONObject("result");
                    // A missing "result" object makes optJSONObject return null, so this call
                    // throws and the catch below shows the toast instead.
                    showToast(result.optString("msg"));
                    // After a successful mark-all-read the list reloads from page 1, showing the
                    // server's updated read state.
                    currentPage = 0;
                    onViewsReady();
                } catch (Exception e) {
                    showToast("");
                }

            }
        };
        Response.ErrorListener eListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                dismissDialog();
                // Without a network response, as on a timeout, only a blank toast appears;
                // otherwise the body is decoded with the platform charset and its "msg" is shown.
                if (arg0.networkResponse == null) {
                    showToast("");
                } else {
                    String body = null;
                    JSONObject json;
                    body = new String(arg0.networkResponse.data);
                    try {
                        json = new JSONObject(body);
                        showToast(json.optString("msg"));
                    } catch (JSONException e) {
                        showToast("");
                    }
                }
            }
        };

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("messageId", null);
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("token", DiskUser.getString(this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.MESSAGE_READ_URL, headerMap, paramsMap, mListener, eListener);
    }

    @Override
    public void onLoadMore(int currentPage) {
        loadMessages();
    }

    /**
     * 加载消息
     */
    private void loadMessages() {
        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                // This path only appends: it never clears items, touches the dialog or shows the
                // empty message.
                List<MessageItem> list = JSONParse.parseList(json.optString("messageList"), MessageItem.class);
                int pageCount = json.optInt("pageCount");
                currentPage = json.optInt("pageNo");
                adapter.updatePage(pageCount, currentPage);

                adapter.addAll(list);
            }
        };

        Response.ErrorListener eListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {

                // The failure is shown by marking the adapter's load state as ERROR and redrawing
                // the last adapter position, where the footer set in initRecyclerView sits.
                adapter.loadState = BaseHeadFootAdapter.LoadState.ERROR;
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        };

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pageNo", (currentPage + 1) + "");
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("token", DiskUser.getString(this, "token"));

        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.MESSAGE_LIST_URL, headerMap, paramsMap, mListener, eListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops login events from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
