/*
 * Shows one cinema's screenings. loadData fetches the cinema's film list by cinemaInfoId and gives
 * it to the adapter as footer data. Each CinemaPlane event from the default EventBus sets the day
 * and film name and reloads the cheapest-platform show list. The show-list callbacks switch
 * between three status containers (loading, error, message) that createEmptyView looks up, and a
 * tap on the error container retries. createEmptyView must run before any show-list request,
 * because the status methods and the adapter's item access do not check for null views.
 */
package com.selratia.ui.fragment.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.CheapestPlatformPrice;
import com.selratia.data.entity.ItemFilm;
import com.selratia.event.CinemaPlane;
import com.selratia.ui.activity.movie.WebViewActivity;
import com.selratia.ui.holder.cinema.CinemaPlanHeaderHolder;
import com.selratia.ui.holder.cinema.CinemaPlanHolder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FragmentCinemaPlan extends BaseNetViewFragment implements
		View.OnClickListener {


	/**
	 * Request parameter key under which loadShowList sends the film name taken from the last
	 * CinemaPlane event.
	 */
	private static final String MOVIENAME = "movieName";
	private static final String CINEMANAME = "cinemaName";
	
	/**
	 * The id and name stored here are read back in onCreate; the name is reused as the web page
	 * title and cinema name when a show is opened.
	 */
	public static FragmentCinemaPlan newInstance(String cinemaInfoId,String cinemaName) {
		FragmentCinemaPlan fragmentCinemaPlan = new FragmentCinemaPlan();
		Bundle bundle = new Bundle();
		bundle.putString(CINEMAINFOID, cinemaInfoId);
		bundle.putString(CINEMANAME, cinemaName);
		fragmentCinemaPlan.setArguments(bundle);
		return fragmentCinemaPlan;
	}

	/**
	 * day is set only by onEvent, so it stays null until the first CinemaPlane event arrives.
	 */
	private String cinemaInfoId;
	private String day;
	
	private RecyclerView recyclerView;
	
	/**
	 * Built in initRecyclerView with a header row at position 0, so adapter positions are one
	 * ahead of item indexes.
	 */
	BaseHeadFootAdapter<CheapestPlatformPrice> adapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the bus stops calling onEvent after the
        // fragment is destroyed.
        EventBus.getDefault().register(this);
        Bundle arguments = getArguments();
		if (arguments != null) {
			// The cinema name is read only when the id key is present; otherwise both fields stay
			// null.
			if (arguments.containsKey(CINEMAINFOID)) {
				cinemaInfoId = arguments.getString(CINEMAINFOID);
				cinemaName = arguments.getString(CINEMANAME);
			}
		}
    }
	
	@Override
	protected void loadData() {
		Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// optString returns an empty string when the key is missing, so a missing or
				// unparsable list ends in the toast below and leaves the status view unchanged.
				List<ItemFilm> movieList =JSONParse.parseList( response.optString(RESULT_MOVIE), ItemFilm.class);
				if(movieList == null){
					showToast("无法解析数据");
					return;
				}
				resetToContent();
				// The films go in as footer data, kept apart from the show rows that loadShowList
				// adds with addAll.
				adapter.setFooterData(movieList);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// With no data view yet, the base error view is shown; a Volley error with no
				// networkResponse, such as a timeout or no connection, also shows an error
				// message.
				if(getDataView(true) == null)
					showErrorView();
				if (error.networkResponse == null) {
					showErrorMessage("");
				}
			}
		};
		HashMap<String, String> params = new HashMap<>();
		params.put("cinemaInfoId", cinemaInfoId);
		RequestHttp.getJson(getActivity().getApplicationContext(), this,
				ConstantUrl.CINEMA_MOVIE_LIST_URL, params, listener, errorListener);
	}

	String movieName;
	String cinemaName;
	
	/**
	 * Called by EventBus for each posted CinemaPlane; it overwrites day and movieName, so the next
	 * click handler and retry both use the latest selection.
	 */
	public void onEvent(CinemaPlane cinemaPlane){
		day = cinemaPlane.day;
		movieName =cinemaPlane.movieName;
		loadShowList();
	}
	private void loadShowList() {
		// Old rows are cleared first so shows from a previous day or film are not mixed with the
		// new reply.
		if(adapter!=null){
			adapter.clearItems();
		}
	
		showLoadingView();
	  	Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Status views are hidden before parsing, so a null or empty list then switches
				// only the message container on.
				hideStatusViews();
				List<CheapestPlatformPrice> showList =JSONParse.parseList(response.optString(RESULT_SHOWLIST), CheapestPlatformPrice.class);
				
				if(showList == null){
					showEmptyView();
					return;
				}
				if(showList.size()==0){
					showEmptyView();
				}else{
					adapter.addAll(showList);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Same handling as in loadData, except that a failure without a network response
				// shows the retry view, whose click runs this request again.
				if(getDataView(true) == null)
					showErrorView();
				if (error.networkResponse == null) {
					showRetryView();
				}
			}
		};
		
		// Holds the three parameters sent: cinema id, day and film name.
		HashMap<String, String> params = new HashMap<>(4);
		params.put("cinemaInfoId", cinemaInfoId);
		params.put(PARAM_DAY, day);
		params.put(MOVIENAME, movieName);
		RequestHttp.getJson(getActivity().getApplicationContext(), this,
				ConstantUrl.CHEAPEST_PLATFORM_PRICE_URL, params, listener, errorListener);
	}
	
	@Override
	protected View createEmptyView() {
		// With attachToRoot true, inflate returns the root layout itself, so the lookups below
		// search the whole root layout for the recycler and the status containers.
		View inflate = getActivity().getLayoutInflater().inflate(R.layout.fragment_cinema_plan,getRootLayout(), true);
		initRecyclerView(inflate);
		loadViewContainer = (LinearLayout) inflate
				.findViewById(R.id.load_view_container);
		errorViewContainer = (RelativeLayout) inflate
				.findViewById(R.id.error_view_container);
		msgViewContainer = (RelativeLayout) inflate
				.findViewById(R.id.msg_view_container);
		return inflate;
	}
	private LinearLayout loadViewContainer;
	private RelativeLayout errorViewContainer;
	private RelativeLayout msgViewContainer;
	private void showLoadingView() {
		loadViewContainer.setVisibility(View.VISIBLE);
		errorViewContainer.setVisibility(View.GONE);
		msgViewContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Registers this fragment as the click listener, which routes a tap on the container to
	 * onClick and so to loadShowList.
	 */
	final void showRetryView() {
		loadViewContainer.setVisibility(View.GONE);
		errorViewContainer.setVisibility(View.VISIBLE);
		msgViewContainer.setVisibility(View.GONE);
		errorViewContainer.setOnClickListener(this);
	}

	final void showEmptyView() {
		loadViewContainer.setVisibility(View.GONE);
		errorViewContainer.setVisibility(View.GONE);
		msgViewContainer.setVisibility(View.VISIBLE);
	}

	final void hideStatusViews() {
		loadViewContainer.setVisibility(View.GONE);
		errorViewContainer.setVisibility(View.GONE);
		msgViewContainer.setVisibility(View.GONE);
	}
	
	private void initRecyclerView(View inflate) {
		recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		
		// Show rows use item_cinema_plan, and the header row uses its own layout and holder.
		adapter = new BaseHeadFootAdapter<>(R.layout.item_cinema_plan, CinemaPlanHolder.class);
		adapter.setHeader(R.layout.fragment_cinema_plan_header, CinemaPlanHeaderHolder.class);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View v, int pos) {
				// 位置0是头部
				if(pos==0)
					return;
				// The header shifts rows by one: a tap at position 3 reads item index 2. The title
				// and cinemaName extras both carry the cinema name, the ticket count is fixed at
				// "1", and the price is turned into a string by concatenation.
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("WEBURL", adapter.getItems().get(pos-1).mUrl);
				intent.putExtra("title",cinemaName);
				intent.putExtra("movieName",movieName);
				intent.putExtra("cinemaName",cinemaName);
				intent.putExtra("city", UsxApplication.currentCity.cityName);
				intent.putExtra("num","1");
				intent.putExtra("platform",adapter.getItems().get(pos-1).platform);
				intent.putExtra("price",""+adapter.getItems().get(pos-1).price);
				intent.putExtra("showTime",adapter.getItems().get(pos-1).showTime);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onDestroy() {
	    // Unregistering before super.onDestroy stops event delivery before the base class tears
	    // down.
	    EventBus.getDefault().unregister(this);
	    super.onDestroy();
	}
	private static final String CINEMAINFOID = "";
	/**
	 * Response keys for the film list and the show list, and the request key for the day.
	 */
	private static final String RESULT_MOVIE = "movieList";
	private static final String PARAM_DAY = "day";
	
	private static final String RESULT_SHOWLIST = "showList";
	/**
	 * Only the error container is handled; it is the single view that showRetryView attaches this
	 * listener to.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_view_container:
			loadShowList();
			break;
		}
	}
}
