/*
 * Shows the signed-in user's messages as a paged list, fetched from the message list endpoint with
 * the stored token sent as a header. onViewsReady requests the page after currentPage and, when
 * currentPage is 0, replaces the list; the adapter's load-more callback requests the next page and
 * always appends. currentPage is shared by both paths and is overwritten by the server's pageNo on
 * every success, so each request asks for the page after the last one returned. Tapping an item
 * opens its url in WebViewActivity and marks it read if unread, and the menu action marks
 * everything read and then reloads from page one.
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

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.adapter.holder.FooterHolder;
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
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserMessageListActivity extends BaseTopBarNetActivity implements BaseHeadFootAdapter.OnLoadMoreListener<MessageItem> {

    /**
     * Assigned only in initRecyclerView; holds the message items plus a footer row, and every
     * response handler below reads or updates it.
     */
    BaseHeadFootAdapter<MessageItem> adapter;
    private RecyclerView recyclerView;

    /**
     * Last page number reported by the server, starting at 0. A value of 0 means the next
     * first-page load clears the list before adding, and every request asks for currentPage + 1.
     */
    int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent only receives posts while the
        // activity is alive.
        EventBus.getDefault().register(this);
        setCenterTitle(R.string.user_msg_center);
    }

    /**
     * greenrobot EventBus delivers every String posted to the default bus here; only the login tag
     * acts. currentPage is not reset, so this fetches the page after the last one loaded.
     */
    public void onEvent(String tag) {
        if ("com.selratia.event.Login".equals(tag)) {
            onViewsReady();
        }
    }

    @Override
    protected void onViewsReady() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleMessageList(response);
            }

            // Success path for onViewsReady: it leaves the loading state and closes any dialog
            // before touching the list.
            public void handleMessageList(JSONObject response) {
                showContent();
                dismissDialog();
                List<MessageItem> dataList = null;
                try {
                    dataList = JSONParse.parseList(response.optString("messageList"), MessageItem.class);
                } catch (JSONException e) {
                }
                // currentPage is 0 only before the first load or after mark-all-read resets it, so
                // only those responses replace the list instead of appending.
                if (currentPage == 0) {
                    adapter.clearItems();
                }
                int maxPage = response.optInt("pageCount");
                // Page state comes from the response; for example pageNo 1 with pageCount 3 sets
                // currentPage to 1, so the next load-more request asks for page 2. optInt yields 0
                // for a missing key.
                currentPage = response.optInt("pageNo");
                adapter.updatePage(maxPage, currentPage);
                adapter.addAll(dataList);
                // The empty-state message is checked after adding, so it appears only when the
                // whole list, not just this page, is empty.
                if (adapter.getItems().size() == 0) {
                    showMessage(getContentContainer(), getResources().getString(R.string.user_no_msg));
                }
            }
        };

        BaseErrorListener errorListener = new BaseErrorListener();
        HashMap<String, String> params = new HashMap<String, String>(2);
        // Pages are numbered from 1 on the server: with currentPage 0 this sends pageNo "1".
        params.put("pageNo", "" + (currentPage + 1));
        HashMap<String, String> headers = new HashMap<String, String>(2);
        headers.put("token", DiskUser.getString(this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.MESSAGE_LIST_URL, headers, params, listener, errorListener);
    }

    @Override
    protected View createEmptyView() {
        // The RecyclerView and its adapter are created here. Both load paths use adapter without a
        // null check, so they rely on this having run first.
        recyclerView = new RecyclerView(this);
        initRecyclerView();
        return recyclerView;
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//1是VERTICAL，0就是HORIZONTAL
        recyclerView.setLayoutManager(linearLayoutManager);
        // Item size changes do not alter the RecyclerView's own size, so layout passes can skip
        // resizing it.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new BaseHeadFootAdapter<MessageItem>(R.layout.item_message,
                MessageHolder.class);
        // The footer is the adapter's last position; the load-more error listener redraws that
        // position to show the error state.
        adapter.setFooter(R.layout.recycler_footer, FooterHolder.class);
        recyclerView.setAdapter(adapter);

        // The adapter calls onLoadMore when more rows are needed, which leads to loadNextPage.
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MessageItem messageItem = adapter.getItems().get(position);
                String url = messageItem.url;
                // Items without a url do not navigate, but can still be marked read below.
                if(!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(UserMessageListActivity.this, WebViewActivity.class);
                    intent.putExtra("WEBURL", url);
                    intent.putExtra("TITLE", adapter.getItems().get(position).title);
                    startActivity(intent);
                }
                // Status "0" means unread. Only unread items send a read request, and the success
                // handler sets the local copy to "1".
                if("0".equals(messageItem.status)) {
                    markMessageRead(messageItem.id);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_right_txt, menu);
        menu.findItem(R.id.txtMenu).setTitle(R.string.message_read);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Mark-all is sent only when there are items; otherwise the tap is consumed with true and
        // super is not called.
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() != 0) {
            markMessageRead(null);
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * A null messageId means mark all messages read, and only that case shows a blocking dialog.
     * On success a single id updates just that row, while mark-all resets currentPage and reloads
     * the list from the server.
     */
    private void markMessageRead(final String messageId) {
        if(messageId == null) {
            showDialog(getString(R.string.user_menu_readed));
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleMarkReadResponse(response);
            }

            public void handleMarkReadResponse(JSONObject response) {
                dismissDialog();
                try {
                    if(messageId != null) {
                        // Linear search by id that stops at the first match; if no item matches,
                        // nothing changes.
                        final int size = adapter.getItems().size();
                        for (int i = 0; i < size; i++) {
                            if(adapter.getItems().get(i).id.equals(messageId)) {
                                adapter.getItems().get(i).status = "1";//标记为已读
                                adapter.notifyItemChanged(i);
                                break;
                            }//endif
                        }
                    } else {
                        // Resetting to 0 before onViewsReady makes it request page 1 and clear the
                        // list, so every row shows its new status.
                        currentPage = 0;onViewsReady();
                    }
                } catch (Exception e) {
                    // Any exception while updating the list is reported as a JSON parse error
                    // dialog.
                    MaterialDialogsHelp.showMessage(UserMessageListActivity.this, R.string.error_parser_json, R.string.dialog_positive_text, 0);
                }
            }
        };

        BaseErrorListener errorListener = new BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog opened for mark-all must be closed before the base error handling
                // runs.
                dismissDialog();
                super.onErrorResponse(error);
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messageId", messageId);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("token", DiskUser.getString(UserMessageListActivity.this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.MESSAGE_READ_URL, headers, params, listener, errorListener);
    }

    @Override
    public void onLoadMore(int currentPage) {
        loadNextPage();
    }

    /**
     * Unlike onViewsReady, this path never clears the list, never shows a dialog and never leaves
     * the loading state; it only appends the next page.
     */
    private void loadNextPage() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleLoadMoreResponse(response);
            }

            public void handleLoadMoreResponse(JSONObject response) {
                List<MessageItem> dataList = null;
                try {
                    dataList = JSONParse.parseList(response.optString("messageList"), MessageItem.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int maxPage = response.optInt("pageCount");
                currentPage = response.optInt("pageNo");
                adapter.updatePage(maxPage, currentPage);
                adapter.addAll(dataList);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page load sets the adapter's state to ERROR and redraws the last row,
                // which is the footer.
                adapter.loadState = BaseHeadFootAdapter.LoadState.ERROR;
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageNo", "" + (currentPage + 1));
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("token", DiskUser.getString(UserMessageListActivity.this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.MESSAGE_LIST_URL, headers, params, listener, errorListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from holding and calling a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
