/*
 * Handles the reply to the product-street request. It builds one CinemaProdStreet per element of
 * "prodStreetList" and passes the list to the fragment to be drawn.
 */
package com.selratia.ui.fragment.cinema;

import com.android.volley.Response;
import com.selratia.data.entity.CinemaProdStreet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ProdStreetListener implements Response.Listener {
    final CinemaProdStreetFragment fragment;

    ProdStreetListener(CinemaProdStreetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        parseProdStreetList((JSONObject) response);
    }

    public void parseProdStreetList(JSONObject response) {
        // The content view is restored before parsing, so it shows even when the array is missing
        // and no rows are added.
        fragment.resetToContent();
        List<CinemaProdStreet> list = new ArrayList<>();
        // optJSONArray gives null when the key is missing or not an array, and the loop condition
        // below treats that as an empty array.
        JSONArray array = response.optJSONArray("prodStreetList");
        // One bean per index, so the list has the JSON array's order and length; no array, no rows.
        for (int i = 0; array != null && i < array.length(); i++) {
            CinemaProdStreet bean = new CinemaProdStreet();
            bean.parseJson(array.optJSONObject(i));
            list.add(bean);
        }
        fragment.addProdStreetViews(list);
    }
}
