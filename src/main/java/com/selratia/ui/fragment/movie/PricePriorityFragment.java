/*
 * Fetches one offer per cinemaList entry for a movie and shows the offers as a plain divided list.
 * Tapping a row opens WebViewActivity with that entry's mUrl. Query fields come from the fragment
 * arguments, read with LocalPriorityFragment's keys, and each CinimeEvent on the EventBus replaces
 * them and reloads. parsePriorities turns the response into PricePriority items, skipping entries
 * that lack the expected objects.
 */
package com.selratia.ui.fragment.movie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.app.utils.DividerGridItemDecoration;
import com.eowise.recyclerview.stickyheaders.OnHeaderClickListener;
import com.selratia.R;
import com.selratia.data.entity.PricePriority;
import com.selratia.event.CinimeEvent;
import com.selratia.ui.activity.movie.WebViewActivity;
import com.selratia.ui.holder.movie.PriceHolder;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricePriorityFragment extends BaseNetViewFragment implements OnHeaderClickListener {


    private RecyclerView recyclerView;
    BaseHeadFootAdapter<PricePriority> adapter;

    private String movieName;

    public String cinemaName;
    public String cityName;

    private double longitude;
    private double latitude;

    public PricePriorityFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            movieName = getArguments().getString(LocalPriorityFragment.movieNameKey);
            cityName = getArguments().getString(LocalPriorityFragment.cityNameKey);
            latitude = getArguments().getDouble(LocalPriorityFragment.latitudeKey);
            longitude = getArguments().getDouble(LocalPriorityFragment.longitudeKey);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Like the local list's handler, but this request carries no day.
     */
    public void onEvent(CinimeEvent cinimeEvent) {
        latitude = cinimeEvent.latitude;
        longitude = cinimeEvent.longitude;
        movieName = cinimeEvent.movieName;
        cinemaName = cinimeEvent.cinemaName;
        cityName = cinimeEvent.cityName;
        loadData();
    }

    @Override
    protected void loadData() {
        if (movieName != null) {
            // A pending request from this fragment is cancelled before the new one is sent.
            cancelRequests(this);
            if (adapter != null) {
                adapter.clearItems();
            }

            // The loading view is shown, and the error and message views are hidden, directly
            // here.
            final View loadingView = getLoadingView();
            loadingView.setVisibility(View.VISIBLE);

            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (messageView != null) {
                messageView.setVisibility(View.GONE);
            }


            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                protected void handleResponse(JSONObject response) {
                    switchToContent(true);
                    List<PricePriority> prices = parsePriorities(response);
                    if (prices == null) {
                        showMessageView((ViewGroup) getView(), "");
                    } else if (prices.size() == 0) {
                        showMessageView((ViewGroup) getView(), "");
                    } else {
                        // The rows are replaced with a freshly parsed list built from the same
                        // response.
                        adapter.clearItems();
                        adapter.setItems(parsePriorities(response));

                    }
                }


            };
            // Hides the loading view. With no data view yet, it shows the error view. Otherwise it
            // shows a dialog only for failures without an HTTP response, and only while the
            // fragment is visible. Errors that carry a response add nothing once a data view
            // exists.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingView.setVisibility(View.GONE);
                    if (getDataView(true) == null) {
                        showErrorView();
                    } else if (error.networkResponse == null) {
                        if (isVisible()) {
                            MaterialDialogsHelp.showMessage(getActivity(), R.string.error_network, R.string.dialog_positive_text, 0);
                        }
                    }
                }
            };

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("movieName", movieName);
            paramsMap.put("city", cityName);
            paramsMap.put("cinemaName", cinemaName);
            paramsMap.put("", "" + longitude);
            paramsMap.put("", "" + latitude);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("token", DiskUser.getString(getActivity(), "token"));
            RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(),
                    this, ConstantUrl.CHEAPEST_CINEMA_PLATFORM_URL, headerMap, paramsMap, listener, errorListener);
        }
    }


    @Override
    protected View createEmptyView() {
        recyclerView = new RecyclerView(getActivity());
        // Fills the parent RelativeLayout in both directions.
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setupRecyclerView();

        return recyclerView;
    }

    private void setupRecyclerView() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This adapter has no header, so a click position maps straight to an index in getItems().
        adapter = new BaseHeadFootAdapter<>(R.layout.item_price, PriceHolder.class);
        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The last item is the error footer when loading failed
                if (position == adapter.getItemCount() - 1 && adapter.loadState == BaseHeadFootAdapter.LoadState.ERROR) {
                } else {
                    // Any other tap opens WebViewActivity with that row's mUrl, titled with its
                    // cinema name.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("WEBURL",
                            adapter.getItems().get(position).mUrl);
                    intent.putExtra("title", adapter.getItems().get(position).cinemaName);
                    startActivity(intent);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onHeaderClick(View header, long headerId) {
        TextView cinemaName = (TextView) header.findViewById(R.id.cinemaName);
        String name = cinemaName.getText().toString();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Returns an empty list rather than null when cinemaList is missing. Entries that are not
     * objects or have no platformShow object are skipped. Missing fields become "" from optString,
     * and NaN from optDouble, which stays NaN when cast to float.
     */
    private List<PricePriority> parsePriorities(JSONObject response) {

        List<PricePriority> pricePriorities = new ArrayList<>();
        JSONArray jsonArray;
        try {
            jsonArray = response.getJSONArray("cinemaList");
        } catch (JSONException e) {
            return pricePriorities;
        }
        for (int i = 0, lenght = jsonArray.length(); i < lenght; i++) {
            JSONObject cinemaObject;
            PricePriority priority = new PricePriority();
            try {
                cinemaObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                continue;
            }

            // time comes from the cinema entry itself, and every other field from its nested
            // platformShow object.
            priority.time = cinemaObject.optString("time");
            JSONObject platformShow;
            try {
                platformShow = cinemaObject.getJSONObject("platformShow");
                priority.cinemaInfoId = platformShow.optString("cinemaInfoId");
                priority.cinemaName = platformShow.optString("cinemaName");
                priority.mUrl = platformShow.optString("mUrl");
                priority.platform = platformShow.optString("platform");
                priority.price = (float) platformShow.optDouble("price");
                priority.range = platformShow.optDouble("range");
                priority.showTime = platformShow.optString("showTime");
            } catch (JSONException e) {
                continue;
            }
            pricePriorities.add(priority);

        }
        return pricePriorities;
    }
}
