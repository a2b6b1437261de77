/*
 * Lists the movies returned for the signed-in user's token in a three-column grid and opens a
 * film's detail screen when one is tapped. The grid and its adapter are built in createEmptyView,
 * and onViewsReady posts the request whose list fills that adapter. EventBus messages re-run the
 * request after an interest change or a login, and close the screen on a CinimeCompaEvent.
 * Registration in onCreate is paired with unregistration in onDestroy.
 */
package com.selratia.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.app.BaseNetViewActivity;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.selratia.R;
import com.selratia.data.entity.InterestMovie;
import com.selratia.event.CinimeCompaEvent;
import com.selratia.ui.activity.film.FilmDetailActivity;
import com.selratia.ui.holder.user.InterestMovieHolder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InterestMovieActivity extends BaseTopBarNetActivity {

    private RecyclerView recyclerView;
    BaseHeadFootAdapter<InterestMovie> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle("关注电影");
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected View createEmptyView() {
        // The RecyclerView is the view this method returns, and building the adapter here is what
        // lets the success callback in onViewsReady call adapter.setItems.
        recyclerView = new RecyclerView(this);
        initRecyclerView();
        return recyclerView;
    }

    private void initRecyclerView() {
        // Three items fit in each row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3) {
            // lays out some extra space beyond the visible area
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 50;
            }
        };
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);//方向
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new BaseHeadFootAdapter<>(R.layout.item_interest_movie, InterestMovieHolder.class);
        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            public void onItemClick(View view, int position) {
                // The clicked position is used directly as an index into the adapter's item list.
                InterestMovie item = adapter.getItems().get(position);
                // The movie's code, name and status travel to the detail screen under the keys
                // CODE, TITLE and STATUS.
                Intent intent = new Intent(InterestMovieActivity.this, FilmDetailActivity.class);
                intent.putExtra("CODE", item.code);
                intent.putExtra("TITLE", item.name);
                intent.putExtra("STATUS", item.status);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void onEvent(String result) {
        // Both recognised strings trigger the same full reload, and any other string is ignored.
        if ("com.selratia.event.interest".equals(result)) {
            onViewsReady();
        } else if ("com.selratia.event.Login".equals(result)) {
            onViewsReady();
        }
    }

    public void onEvent(CinimeCompaEvent event) {
        finish();
    }

    @Override
    protected void onViewsReady() {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject dicJson) {
                // A missing movieList key gives an empty string to parse rather than an exception.
                List<InterestMovie> list = JSONParse.parseList(dicJson.optString("movieList"), InterestMovie.class);
                // A null list and an empty list show the same prompt, and neither one clears items
                // already in the adapter.
                if (list == null) {
                    showMessage(getContentContainer(), "暂无数据，赶紧去收藏电影去吧！");
                } else if (list.size() <= 0) {
                    showMessage(getContentContainer(), "暂无数据，赶紧去收藏电影去吧！");
                } else {
                    showContent();
                    adapter.setItems(list);
                }
            }
        };
        BaseNetViewActivity.BaseErrorListener errorListener = new BaseErrorListener();
        HashMap<String, String> headers = new HashMap<>(2);
        // The stored token goes in a header, and the body is null.
        headers.put("token", DiskUser.getString(this, "token"));
        RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.MY_COLLECTS_URL, headers, null, successListener, errorListener);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops bus events from reaching an activity that is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
