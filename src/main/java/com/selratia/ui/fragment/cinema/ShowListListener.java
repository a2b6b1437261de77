/*
 * Handles the showing-price reply. It hides all three state containers, then parses "showList"
 * into CheapestPlatformPrice rows. A parse failure, a null list or an empty list shows the message
 * container; otherwise the rows go to the adapter.
 */
package com.selratia.ui.fragment.cinema;

import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.app.jsonparse.JSONParse;
import com.selratia.data.entity.CheapestPlatformPrice;

import java.util.List;

import org.json.JSONObject;

class ShowListListener implements Response.Listener {
    final CinemaPlanFragment fragment;

   ShowListListener(CinemaPlanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        parseShowList((JSONObject) response);
    }

    public void parseShowList(JSONObject response) {
        fragment.hideAllViews();
        // Starting at null means a parse failure, caught and swallowed below, ends up in the
        // message-view branch.
        List<CheapestPlatformPrice> shows = null;
        try {
            shows = JSONParse.parseList(response.optString("showList"), CheapestPlatformPrice.class);
        } catch (JSONException e) {
        }
        if (shows == null) {
            fragment.showMsgView();
        } else if (shows.size() == 0) {
            fragment.showMsgView();
        } else {
            fragment.loadViewContainer.setVisibility(View.GONE);
            // The rows fill the adapter after its header, which ItemClickListener relies on with
            // its position-1 lookup.
            fragment.adapter.setItems(shows);
        }
    }
}
