/*
 * Handles the reply to the cinema's movie-list request by parsing "movieList" into ItemFilm
 * objects. It restores the content view and then hands the films to the plan adapter as footer
 * data. If fastjson throws while parsing, the root layout shows the parse-error message instead
 * and the adapter is left as it was.
 */
package com.selratia.ui.fragment.cinema;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.app.jsonparse.JSONParse;
import com.selratia.R;
import com.selratia.data.entity.ItemFilm;

import java.util.List;

import org.json.JSONObject;

class MovieListListener implements Response.Listener {
    final CinemaPlanFragment fragment;

     MovieListListener(CinemaPlanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        // The response is cast to a JSONObject, so the request must deliver one.
        parseMovieList((JSONObject) response);
    }

    public void parseMovieList(JSONObject response) {
        List<ItemFilm> mSubItemFilms;
        try {
            String movies = response.optString("movieList");
            mSubItemFilms = JSONParse.parseList(movies, ItemFilm.class);
        } catch (JSONException e) {
            fragment.showMessageView(fragment.getRootLayout(), fragment.getResources().getString(R.string.error_parser_json));
            return;
        }
        // The content view is restored before the adapter gets the data, so the films appear in a
        // visible list.
        fragment.resetToContent();
        fragment.adapter.setFooterData(mSubItemFilms);
    }
}
