/*
 * Shows the user's collected films as a three-column grid and opens a film's detail page when one
 * is tapped. createEmptyView builds the RecyclerView in code and attaches the adapter.
 * onViewsReady fetches the collection with the stored token and hands the parsed movieList to that
 * adapter. String broadcasts for interest changes or login rerun the fetch, and a CinimeCompaEvent
 * closes the screen.
 */
package com.selratia.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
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

public class UserInterestFilmActivity extends BaseTopBarNetActivity {

    BaseHeadFootAdapter<InterestMovie> adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(R.string.collecte_movie);
        // Stays registered until onDestroy so the interest, login and CinimeCompaEvent broadcasts
        // below reach this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {

    }


    @Override
    protected View createEmptyView() {
        recyclerView = new RecyclerView(this);
        initRecyclerView();
        return recyclerView;
    }

    private void initRecyclerView() {
        // Lays out 50 extra pixels beyond the visible area, so cells just off screen are prepared
        // before they scroll in.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 50;
            }
        };
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Declares that the RecyclerView's own size does not depend on its content, so item
        // changes do not force the view itself to be measured again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new BaseHeadFootAdapter<InterestMovie>(R.layout.item_interest_movie, InterestMovieHolder.class);
        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked position indexes the adapter's current items; code, name and status
                // are passed as extras to the detail screen.
                InterestMovie temp = adapter.getItems().get(position);
                Intent intent = new Intent(UserInterestFilmActivity.this, FilmDetailActivity.class);
                intent.putExtra("CODE", temp.code);
                intent.putExtra("TITLE", temp.name);
                intent.putExtra("STATUS",temp.status);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * Both the interest and the login broadcast rerun the fetch, so a changed collection or a new
     * account's token is reflected.
     */
    public void onEvent(String action) {
        if ("com.selratia.event.interest".equals(action)) {
            onViewsReady();
        }else if("com.selratia.event.Login".equals(action)){
            onViewsReady();
        }
    }

    /**
     * Any CinimeCompaEvent closes this screen, whatever it carries.
     */
    public void onEvent(CinimeCompaEvent event){
        finish();
    }

    /**
     * Requests the collects URL with the token header and reads the movieList field of the reply.
     * A parse failure, a null list and an empty list all show an error message and leave the
     * adapter unchanged. Only a non-empty list replaces the adapter's items.
     */
    @Override
    protected void onViewsReady() {
        Response.Listener listener_o= new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                List<InterestMovie> movies;
                try {
                    movies = JSONParse.parseList(s.optString("movieList"), InterestMovie.class);
                } catch (JSONException e) {
                    showErrorMessage(R.string.error_parser_json);
                    return;
                }
                if (movies == null) {
                    showErrorMessage(R.string.collecte_no_movie);
                } else if (movies.size() <= 0) {
                    showErrorMessage(R.string.collecte_no_movie);
                } else {
                    showContent();
                    adapter.setItems(movies);
                }
            }
        };
        BaseErrorListener errorListener_o=new BaseErrorListener();
        HashMap<String,String> hm =new HashMap<String,String>(2);
        hm.put("token", DiskUser.getString(this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(),this,ConstantUrl.MY_COLLECTS_URL,hm,null,listener_o,errorListener_o);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown so no broadcast reaches this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
