/*
 * Runs one search screen in one of three modes, chosen by the SEARCH_TYPE extra: film search and
 * cinema search over HTTP, and place suggestions through the AMap Inputtips service. Typing runs a
 * quiet search on every change, while an editor action runs a search with a progress dialog and
 * clears the field. Both paths go through search, which dispatches on searchType to a request
 * method whose callbacks fill the one shared adapter. That adapter is built once in onCreate for
 * the mode, so every cast of its items assumes the mode's item type. EventBus events close the
 * screen or update a cinema's follow state, and a picked place is posted back as a LatLng before
 * the screen closes.
 */
package com.selratia.ui.activity.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.app.BaseDelayActivity;
import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.utils.DividerGridItemDecoration;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.ItemFilm;
import com.selratia.data.entity.SignCinema;
import com.selratia.event.AttentionCinema;
import com.selratia.event.AttentionDetailCinema;
import com.selratia.event.CinimeCompaEvent;
import com.selratia.ui.activity.cinema.CinemaDetailActivity;
import com.selratia.ui.activity.film.FilmDetailActivity;
import com.selratia.ui.activity.user.UserSignInActivity;
import com.selratia.ui.holder.cinema.CinemaHolder;
import com.selratia.ui.holder.film.FilmHolder;
import com.selratia.ui.holder.movie.SearchTipHolder;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's item click listener in every mode. It is registered on the default
 * EventBus from onCreate until onDestroy, so its onEvent methods run for any matching event posted
 * in that time.
 */
public class SearchActivity extends BaseDelayActivity implements BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener {
    /**
     * The request callbacks read this when they run, not when the request starts. So the mode set
     * by the most recent search call decides whether a dialog is dismissed and whether messages
     * appear.
     */
    boolean quietMode = false;
    EditText searchInput;
    private RecyclerView recyclerView;
    BaseHeadFootAdapter adapter;
    /**
     * Film page number. It is reset to 0 before each film search, which then asks for page 1, and
     * is overwritten with the server's pageNo from the reply (0 if that key is missing).
     */
    private int pageNo;
    protected ProgressDialog progressDialog = null;
    /**
     * Holds TYPE_FILM, TYPE_CINEMA or TYPE_LOCATION; any other value matches no case in the
     * switches below.
     */
    private int searchType;
    /**
     * Set only when the launching intent carries CityCode; otherwise it stays null and searchTips
     * sends an empty string.
     */
    private String cityCode;
    public static final int TYPE_FILM = 0;
    public static final int TYPE_CINEMA = 1;
    public static final int TYPE_LOCATION = 2;

    @Override
    protected void initView() {
        // The intent must have extras; a missing SEARCH_TYPE key gives getInt's default of 0,
        // which is TYPE_FILM.
        searchType = getIntent().getExtras().getInt("SEARCH_TYPE");
        if (getIntent().getExtras().containsKey("CityCode")) {
            cityCode = getIntent().getExtras().getString("CityCode");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views are built so the onEvent handlers are live for the whole
        // lifetime; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_search);
        initToolbar();
        // recyclerView must be assigned before setupAdapter attaches the adapter to it, and
        // bindSearchInput and setupAdapter both read searchType, which initView must already have
        // set.
        initRecyclerView();
        bindSearchInput();
        setupAdapter();
    }

    @Override
    protected void onContentSet() {
    }

    private void setupAdapter() {
        switch (searchType) {
            case TYPE_CINEMA:
                setupCinemaAdapter();
                break;
            case TYPE_FILM:
                setupFilmAdapter();
                break;
            case TYPE_LOCATION:
                setupTipAdapter();
                break;
        }
    }

    /**
     * Shared entry point for quiet and dialog searches. It calls cancelRequests(this) first, then
     * hands the text to the mode's request method.
     */
    protected void search(String text) {
        cancelRequests(this);
        switch (searchType) {
            case TYPE_CINEMA:
                searchCinemas(text);
                break;
            case TYPE_FILM:
                searchFilms(text);
                break;
            case TYPE_LOCATION:
                searchTips(text);
                break;
        }
    }

    /**
     * Sends the keyword, the current city's name and its coordinates (lng as x, lat as y) with the
     * stored token as a header; the JSON reply goes to handleCinemaResponse.
     */
    private void searchCinemas(String text) {
        if (!quietMode) {
            showDialog("搜索 " + text);
        }
        final HashMap<String, String> params = new HashMap<>(4);
        params.put("keyword", text);
        params.put("city", UsxApplication.currentCity.cityName);
        params.put("x", UsxApplication.currentCity.lng + "");
        params.put("y", UsxApplication.currentCity.lat + "");
        final HashMap<String, String> headers = new HashMap<>(1);
        headers.put("token", DiskUser.getString(this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.SIGN_CINEMA_LIST_URL, headers, params,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!quietMode) {
                            dismissDialog();
                        }
                        handleCinemaResponse(response);
                    }

                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!quietMode) {
                            dismissDialog();
                            // Only failures with no HTTP response get the network error dialog;
                            // errors that carry a status show nothing here.
                            if (error.networkResponse == null) {
                                MaterialDialogsHelp.showMessage(SearchActivity.this, R.string.error_network, R.string.dialog_positive_text, 0);
                            }
                        }
                    }
                });
    }

    /**
     * Always asks for the first page: pageNo is reset to 0 and the request sends pageNo + 1, so
     * the pageNo parameter is 1.
     */
    private void searchFilms(String text) {
        if (!quietMode) {
            this.showDialog("搜索 " + text);
        }
        this.pageNo = 0;
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageNo", (pageNo + 1) + "");
        params.put("keyword", text);
        RequestHttp.getJsonWithDefaults(getApplicationContext(), this, ConstantUrl.MOVIE_LIST_URL, params,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!quietMode) {
                            dismissDialog();
                        }
                        handleFilmResponse(response);
                    }

                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!quietMode) {
                            dismissDialog();
                            if (error.networkResponse == null) {
                                MaterialDialogsHelp.showMessage(SearchActivity.this, R.string.error_network, R.string.dialog_positive_text, 0);
                            }
                        }
                    }
                });
    }

    private void searchTips(String text) {
        // The listener replaces the adapter items only when rCode is 0; any other code leaves the
        // previous tips on screen.
        final Inputtips inputTips = new Inputtips(this,
                new Inputtips.InputtipsListener() {
                    @Override
                    public void onGetInputtips(List<Tip> tipList, int rCode) {
                        if (rCode == 0) {// 正确返回
                            adapter.setItems(tipList);
                        }
                    }
                });
        try {
            // An AMapException from the request is only printed, and the list stays as it was.
            inputTips.requestInputtips(text, cityCode == null ? "" : cityCode);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the text watcher: no progress dialog, and missing or empty results show no message.
     */
    final void searchQuietly(String text) {
        quietMode = true;
        search(text);
    }

    private void searchWithDialog(String text) {
        quietMode = false;
        search(text);
    }

    /**
     * Pushes the server's pageNo and pageCount into the adapter before parsing, then looks for a
     * movieList key. In dialog mode a missing key and an empty list both show the no-results
     * dialog; in quiet mode both leave the old items in place. For example, a reply with pageNo 2,
     * pageCount 5 and no movieList sets the adapter to page 2 of 5 and, in dialog mode, shows the
     * message. Any exception shows the JSON parse error dialog.
     */
    private void handleFilmResponse(JSONObject json) {
        try {
            List<ItemFilm> beans = null;
            pageNo = json.optInt("pageNo");
            int pageCount = json.optInt("pageCount");
            this.adapter.updatePage(pageCount, pageNo);
            // The scan only checks whether movieList exists, and it stops at the first match.
            Iterator it = json.keys();
            String key = null;
            while (it.hasNext()) {
                String t = (String) it.next();
                if ("movieList".equals(t)) {
                    key = "movieList";
                    break;
                }
            }
            if (key != null) {
                beans = JSONParse.parseList(json.optString(key), ItemFilm.class);
            }
            if (beans == null && !quietMode) {//未获取到信息
                MaterialDialogsHelp.showMessage(this, "对不起，没有搜索到相关信息!", R.string.dialog_positive_text, 0);
            } else if (beans != null && beans.size() == 0 && !quietMode) {//搜索结果为空
                MaterialDialogsHelp.showMessage(this, "对不起，没有搜索到相关信息!", R.string.dialog_positive_text, 0);
            } else if (beans != null) {
                adapter.setItems(beans);
            }
        } catch (Exception e) {
            MaterialDialogsHelp.showMessage(this, R.string.error_parser_json, R.string.dialog_positive_text, 0);
        }
    }

    /**
     * Parses the cinemaList string into SignCinema items. Unlike the film handler, any result that
     * does not raise a message is passed to setItems as it is.
     */
    private void handleCinemaResponse(JSONObject response) {
        try {
            List<SignCinema> beans = JSONParse.parseList(response.optString("cinemaList"),
                    SignCinema.class);
            if (beans == null && !quietMode) {//未获取到信息
                MaterialDialogsHelp.showMessage(this, "对不起，没有搜索到相关信息!", R.string.dialog_positive_text, 0);
            } else if (beans != null && beans.size() == 0 && !quietMode) {//搜索结果为空
                MaterialDialogsHelp.showMessage(this, "对不起，没有搜索到相关信息!", R.string.dialog_positive_text, 0);
            } else {
                adapter.setItems(beans);
            }
        } catch (Exception e) {
            MaterialDialogsHelp.showMessage(this, R.string.error_parser_json, R.string.dialog_positive_text, 0);
        }
    }

    /**
     * Each setup method replaces the shared adapter field and attaches it. The item type here must
     * match the casts in onItemClick and in the event handlers.
     */
    private void setupFilmAdapter() {
        adapter = new BaseHeadFootAdapter<ItemFilm>(R.layout.item_recycler_film, FilmHolder.class);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void setupCinemaAdapter() {
        adapter = new BaseHeadFootAdapter<SignCinema>(R.layout.item_fragment_cinema, CinemaHolder.class);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void setupTipAdapter() {
        adapter = new BaseHeadFootAdapter<Tip>(R.layout.item_search_tip, SearchTipHolder.class);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Blank input (null or only whitespace) sets an error on the field instead of searching.
     * Otherwise it searches with a dialog, hides the keyboard and clears the field. Clearing fires
     * afterTextChanged with empty text, which starts no quiet search.
     */
    final void submitSearch() {
        Editable ed = searchInput.getText();
        if (ed == null || TextUtils.getTrimmedLength(ed) <= 0) {
            searchInput.setError("请输入关键字");
        } else {
            searchWithDialog(ed.toString());
            hideKeyboard(searchInput);
            searchInput.setText(null);
        }
    }

    private void bindSearchInput() {
        searchInput = (EditText) findViewById(R.id.textInputSearch);
        switch (searchType) {
            case TYPE_FILM:
                searchInput.setHint("电影搜索");
                break;
            case TYPE_CINEMA:
                searchInput.setHint("影院搜索");
                break;
            case TYPE_LOCATION:
                searchInput.setHint("位置搜索");
                break;
        }
        // Every edit that leaves non-blank text starts a quiet search, so typing sends one request
        // per change, each preceded by cancelRequests.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable ed = searchInput.getText();
                if (ed != null && TextUtils.getTrimmedLength(ed) > 0) {
                    searchQuietly(ed.toString());
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_GO)
                        || (actionId == EditorInfo.IME_ACTION_SEARCH)
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_SEND)) {
                    submitSearch();
                }
                // Returning true consumes every editor action, including those that did not call
                // submitSearch.
                return true;
            }
        });
    }

    private void hideKeyboard(View edittext) {
        InputMethodManager imm = (InputMethodManager) edittext.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    private void showKeyboard(View edittext) {
        // On API level 10 and lower, focus is cleared first if the view holds it, so requestFocus
        // always starts from an unfocused view.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (edittext.hasFocus()) {
                edittext.clearFocus();
            }
        }
        edittext.requestFocus();
        InputMethodManager imm = (InputMethodManager) edittext.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edittext, 0);
    }

    /**
     * Any CinimeCompaEvent closes this screen, whatever the mode.
     */
    public void onEvent(CinimeCompaEvent event) {
        finish();
    }

    public void onEvent(AttentionDetailCinema cinema) {
        // only the cinema search lists cinemas; film and place items stay as they are
        if (searchType != TYPE_CINEMA) {
            return;
        }
        // Every cinema whose id matches takes the event's isCollect value, and its row is redrawn.
        // The ids are compared with equals, so each item's id must be non-null.
        int total = adapter.getItems().size();
        for (int i = 0; i < total; i++) {
            SignCinema signCinema = (SignCinema) adapter.getItems().get(i);
            if (signCinema.id.equals(cinema.id)) {
                signCinema.collect = cinema.isCollect;
                adapter.notifyItemChanged(i);
            }
        }
    }

    public void onEvent(AttentionCinema event) {
        toggleCollect(event.position);
    }

    /**
     * Requests the opposite of the cinema's current collect flag: collect true sends status 0, and
     * false sends status 1. The local flag is flipped and the row redrawn only after the server
     * succeeds, so a failed request leaves the display unchanged. position indexes the adapter
     * items directly and only fits cinema mode.
     */
    private void toggleCollect(final int position) {
        final SignCinema cinema = (SignCinema) adapter.getItems().get(position);
        if (cinema.collect) {
            this.showDialog("取消关注影院 ");
        } else {
            this.showDialog("关注影院 ");
        }
        BaseTopBarDelayActivity.BaseErrorListener errorListener = new BaseTopBarDelayActivity.BaseErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                super.onErrorResponse(error);
            }
        };
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("cid", cinema.id);
        params.put("status", (cinema.collect ? "0" : "1"));
        final HashMap<String, String> headers = new HashMap<String, String>(1);
        headers.put("token", DiskUser.getString(this, "token"));
        RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.MOVIE_COLLECT_SET_URL, headers, params,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        dismissDialog();
                        cinema.collect = !cinema.collect;
                        adapter.notifyItemChanged(position);
                        // Shows the msg field of the reply's result object, then posts a fixed
                        // String on the EventBus for subscribers that accept a String.
                        String message = json.optJSONObject("result").optString("msg");
                        MaterialDialogsHelp.showMessage(SearchActivity.this, message, R.string.dialog_positive_text, 0);
                        EventBus.getDefault().post("com.selratia.event.cinema");
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        if (error.networkResponse == null) {
                            MaterialDialogsHelp.showMessage(SearchActivity.this, R.string.error_network, R.string.dialog_positive_text, 0);
                        } else {
                            // HTTP 401 opens the sign-in screen. Other statuses show the msg field
                            // from the error body, or the parse error dialog if the body is not
                            // JSON.
                            if (error.networkResponse.statusCode == 401) {
                                Intent intent = new Intent(SearchActivity.this, UserSignInActivity.class);
                                startActivity(intent);
                            } else {
                                try {
                                    String responseBody = new String(error.networkResponse.data);
                                    String message = new JSONObject(responseBody).optString("msg");
                                    MaterialDialogsHelp.showMessage(SearchActivity.this, message, R.string.dialog_positive_text, 0);
                                } catch (JSONException e) {
                                    MaterialDialogsHelp.showMessage(SearchActivity.this, R.string.error_parser_json, R.string.dialog_positive_text, 0);
                                }
                            }
                        }
                    }
                });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layout);
        // Tells the RecyclerView that item changes never change its own size, so adapter updates
        // skip a full relayout of the list view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(SearchActivity.this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.search_topbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.topBarColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Does nothing if no dialog was ever created, which is the case when only quiet searches have
     * run.
     */
    @Override
    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void showDialog(String msg) {
        // One ProgressDialog is created on first use and reused; each call only resets its
        // settings and message and shows it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(SearchActivity.this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        progressDialog.setIndeterminate(false);// 设置进度条是否为不明确
        progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before leaving. This also runs when a place is picked, because
        // onItemClick calls onBackPressed.
        hideKeyboard(searchInput);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(View v, int position) {
        // A click on the last position while the adapter's loadState is ERROR does nothing; every
        // other click is treated as an index into the mode's items.
        if (position == adapter.getItemCount() - 1 && adapter.loadState == BaseHeadFootAdapter.LoadState.ERROR) {
        } else {
            switch (searchType) {
                case TYPE_CINEMA://影院
                    // The cast matches the adapter built in setupCinemaAdapter; the detail screen
                    // receives the cinema's id and name.
                    SignCinema cinema = (SignCinema) adapter.getItems().get(position);
                    Intent intent = new Intent(this, CinemaDetailActivity.class);
                    intent.putExtra("CID", cinema.id);
                    intent.putExtra("cinemaName", cinema.name);
                    startActivity(intent);
                    break;
                case TYPE_FILM://电影
                    Intent filmIntent = new Intent(this, FilmDetailActivity.class);
                    ItemFilm film = (ItemFilm) adapter.getItems().get(position);
                    filmIntent.putExtra("CODE", film.code);
                    filmIntent.putExtra("TITLE", film.name);
                    filmIntent.putExtra("STATUS", film.status);
                    startActivity(filmIntent);
                    break;
                case TYPE_LOCATION:
                    // A tip without a point can't be returned, so a message is shown instead. With
                    // a point, its coordinates are posted on the EventBus as a LatLng, its name is
                    // shown in a toast, and the screen closes.
                    Tip tip = (Tip) adapter.getItems().get(position);
                    if (tip != null) {
                        if (tip.getPoint() != null) {
                            LatLng point = new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
                            showToast(tip.getName());
                            EventBus.getDefault().post(point);
                            onBackPressed();
                        } else {
                            MaterialDialogsHelp.showMessage(this, "无法获取该位置坐标!", R.string.dialog_positive_text, 0);
                        }
                    }
                    break;
            }
        }
    }
}
