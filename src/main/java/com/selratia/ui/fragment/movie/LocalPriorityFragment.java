/*
 * Fetches and lists nearby cinema shows for one movie, grouped under sticky headers and narrowed
 * to a chosen time range. The query fields (movie, city, cinema, day, coordinates) come from the
 * fragment arguments or from a later CinimeEvent on the EventBus. loadData sends the request.
 * parseResponse drops the ranges that have already ended, fills platforms through parseCinemaList,
 * and posts the remaining TimeRange list on the bus. A TimeRange event received back filters
 * platforms by that range, and by cinemaName when it is set, into the adapter. Scrolling the list
 * also scrolls the parent fragment's top banner, and scrollOffset keeps the two in step.
 */
package com.selratia.ui.fragment.movie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.fragment.BaseNetFragment;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.utils.SystemHelper;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.orhanobut.logger.Logger;
import com.selratia.R;
import com.selratia.data.entity.CinemaPlatform;
import com.selratia.data.entity.TimeRange;
import com.selratia.event.CinimeEvent;
import com.selratia.ui.activity.movie.WebViewActivity;
import com.selratia.ui.adpter.LocationHeadAdapter;
import com.selratia.ui.holder.HeadHolder;
import com.selratia.ui.holder.movie.LocationHolder;
import com.selratia.ui.utils.TimeMovieUitil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalPriorityFragment extends BaseNetViewFragment implements BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener {
    /**
     * Argument keys read in onCreate; PricePriorityFragment reads its arguments with these same
     * keys.
     */
    public static final String movieNameKey = "movieName";
    public static final String cityNameKey = "cityName";
    public static final String longitudeKey = "Longitude";
    public static final String latitudeKey = "Latitude";

    // Holds a single placeholder range, posted when no time range is left
    private static final List<TimeRange> emptyRangeList = new ArrayList<>(1);


    private RecyclerView recyclerView;
    private BaseHeadFootAdapter<CinemaPlatform> adapter;
    private StickyHeadersItemDecoration headersDecoration;


    private String movieName;

    /**
     * Set only from a CinimeEvent. When null, onEvent(TimeRange) filters by time range alone.
     */
    public String cinemaName;
    public String cityName;
    View topBanner;

    private int day;
    /**
     * Vertical scroll of the list in pixels, summed from onScrolled deltas. It is reset to 0
     * whenever the list is jumped back to position 0, so it and the banner start from the top
     * together.
     */
    int scrollOffset;

    /**
     * Every show parsed from the last response, one entry per show per time-range key. The adapter
     * holds only the subset picked by onEvent(TimeRange).
     */
    private List<CinemaPlatform> platforms;
    private double longitude;
    private double latitude;


    LocationHeadAdapter headAdapter;

    /**
     * The placeholder list is static and shared by all instances. It is filled on the first
     * construction only, with a TimeRange whose toString is empty, and later instances reuse it.
     */
    public LocalPriorityFragment() {
        super();
        if (emptyRangeList.size() == 0) {
            emptyRangeList.add(new TimeRange() {
                @Override
                public String toString() {
                    return "";
                }
            });
        }
        platforms = new ArrayList<>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so bus events arrive for the fragment's
        // whole life, not only while its view exists.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            movieName = getArguments().getString(movieNameKey);
            cityName = getArguments().getString(cityNameKey);
            // Bundle.getDouble gives 0.0 when a key is absent, so coordinates default to 0 rather
            // than failing.
            longitude = getArguments().getDouble(longitudeKey);
            latitude = getArguments().getDouble(latitudeKey);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the parent fragment's view to exist already, so this fragment must be a child
        // fragment whose parent has created its layout.
        topBanner = getParentFragment().getView().findViewById(R.id.topBanner);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Replaces every query field, including day, then reloads. A null cinemaName in the event
     * turns off cinema filtering in onEvent(TimeRange).
     */
    public void onEvent(CinimeEvent cinimeEvent) {
        latitude = cinimeEvent.latitude;
        longitude = cinimeEvent.longitude;
        movieName = cinimeEvent.movieName;
        cinemaName = cinimeEvent.cinemaName;
        cityName = cinimeEvent.cityName;
        day = cinimeEvent.day;
        loadData();

    }

    /**
     * Matches each platform's timeRange against beginStr + "-" + endStr. For example, beginStr
     * "10:00" and endStr "12:00" give "10:00-12:00", which keeps only shows stored under that
     * exact showList key.
     */
    public void onEvent(TimeRange range) {
        if (range == null || platforms==null) {
            return;
        }

        List<CinemaPlatform> filtCinemaList = new ArrayList<>();
        Logger.d("返回TimeRange  %s", range.toString());
        String timeStr = range.beginStr + "-" + range.endStr;
        if (cinemaName == null) {
            for (CinemaPlatform cinemaPlatform : platforms) {
                if (timeStr.equals(cinemaPlatform.timeRange)) {
                    filtCinemaList.add(cinemaPlatform);
                }
            }
        } else {
            for (CinemaPlatform cinemaPlatform : platforms) {
                if (timeStr.equals(cinemaPlatform.timeRange) && cinemaName.equals(cinemaPlatform.cinemaName)) {
                    filtCinemaList.add(cinemaPlatform);
                }
            }
        }
        // No match shows the time-of-day message instead of an empty list.
        if (filtCinemaList.size() == 0) {
            showEmptyMessage(new Date(System.currentTimeMillis()).getTime());
        } else {
            // Each new filter result starts at the top, with the offset and the banner reset
            // together so the banner logic in onScrolled stays consistent.
            switchToContent(false);
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
                scrollOffset = 0;
            }
            if (topBanner != null) {
                topBanner.scrollTo(0, 0);
            }
            recyclerView.setVisibility(View.VISIBLE);
            // The decoration is removed before being added again, so repeated filter events never
            // attach it twice.
            recyclerView.removeItemDecoration(headersDecoration);

            // The header adapter and the sticky decoration are built once, on the first non-empty
            // result, and then reused.
            if(headAdapter==null){
                headAdapter=new LocationHeadAdapter(adapter.getItems());
                headersDecoration=new StickyHeadersBuilder().setAdapter(adapter).setRecyclerView(recyclerView).setStickyHeadersAdapter(headAdapter).build();
            }
            recyclerView.addItemDecoration(headersDecoration);

            // The rows are set first and the header adapter gets the same list, so headers line up
            // with the rows they cover.
            adapter.setItems(filtCinemaList);

            headAdapter.setPlatforms(filtCinemaList);
        }

    }


    @Override
    protected void loadData() {
        // Nothing is requested until a movie name is known.
        if (movieName != null) {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
                scrollOffset = 0;
                // The adapter is created together with recyclerView in setupRecyclerView, so it is
                // cleared only when the list exists.
                adapter.clearItems();
            }
            if (topBanner != null) {
                topBanner.scrollTo(0, 0);
            }
            // Any pending request started by this fragment is cancelled before a new one is sent.
            cancelRequests(this);
            hideStateViews();

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                protected void handleResponse(JSONObject response) {
                    parseResponse(response);
                }
            };


            BaseNetFragment.BaseErrorListener errorListener = new BaseNetFragment.BaseErrorListener();

            HashMap<String, String> paramsMap = new HashMap<>(8);
            paramsMap.put("movieName", movieName);
            paramsMap.put("city", cityName);
            paramsMap.put("cinemaName", cinemaName);
            // day is sent as its decimal string, e.g. 0 becomes "0".
            paramsMap.put("day", "" + day);
            paramsMap.put("", "" + longitude);
            paramsMap.put("", "" + latitude);

            paramsMap.put("flag", SystemHelper.getFlag(getActivity()));

            HashMap<String, String> headerMap = new HashMap<>();
            // The stored login token goes in a request header rather than in the query parameters.
            headerMap.put("token", DiskUser.getString(getActivity(), "token"));

            RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(),
                    this, ConstantUrl.NEAREST_CINEMA_LIST_URL, headerMap, paramsMap, listener, errorListener);
        }
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        if (errorView != null && topBanner != null) {
            // A negative scrollTo moves the content down. With a 200 px banner, this calls
            // scrollTo(0, -100), so the error view is drawn 100 px lower.
            errorView.scrollTo(0, -(topBanner.getHeight() >> 1));
        }
    }

    @Override
    public void showMessageView(ViewGroup empty_container, String message) {
        super.showMessageView(empty_container, message);
        if (messageView != null && topBanner != null) {
            // Applies the same half-banner downward shift to the message view.
            messageView.scrollTo(0, -(topBanner.getHeight() >> 1));
        }
    }

    @Override
    protected void hideStateViews() {
        super.hideStateViews();
        if (loadingView != null && topBanner != null) {
            // The loading view is moved with translationY, where a positive value moves it down by
            // half the banner height.
            loadingView.setTranslationY((topBanner.getHeight() >> 1));
        }
    }

    @Override
    protected View createEmptyView() {
        // The list is the content view the base fragment asks for. recyclerView and adapter exist
        // only after this call.
        recyclerView = new RecyclerView(getActivity());
        setupRecyclerView();
        return recyclerView;
    }

    private void setupRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The header takes adapter position 0, so every show sits one position later than its
        // index in getItems().
        adapter = new BaseHeadFootAdapter<>(R.layout.item_location, LocationHolder.class);
        adapter.setHeader(R.layout.header_local_priority, HeadHolder.class);
        adapter.setOnItemClickListener(this);

        // Banner height in pixels. It is the upper limit of the banner's scroll.
        final int banmerHeight = getResources().getDimensionPixelSize(R.dimen.fragment_movie_top_banner);
        // Scrolls the parent's top banner along with the list, up to its height
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (topBanner != null) {
                    // With a banner height of 150, two downward deltas of 40 bring the offset to
                    // 80 and the banner scrolls by 80. A further delta of 100 makes the offset
                    // 180, above 150, so the banner is pinned at 150. Then a delta of -50 gives
                    // 130, and the banner scrolls back by 50 to 100. It is clamped at 0 if it goes
                    // negative.
                    scrollOffset += dy;
                    if (scrollOffset > banmerHeight) {
                        topBanner.scrollTo(0, banmerHeight);
                    } else if (scrollOffset >= 0 && topBanner.getScrollY() <= banmerHeight) {
                        topBanner.scrollBy(0, dy);
                        if (topBanner.getScrollY() <= 0) {
                            topBanner.scrollTo(0, 0);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * A parse failure of "timeRange" is swallowed and leaves the list null, which shows the empty
     * message.
     */
    private void parseResponse(JSONObject response) {
        List<TimeRange> timeRangeList = null;
        try {
            timeRangeList = JSONParse.parseList(response.optString("timeRange"), TimeRange.class);
        } catch (JSONException e) {
        }
        long localTimeMills = System.currentTimeMillis();
        if (timeRangeList == null) {
            showEmptyMessage(localTimeMills);
        } else {
            // Skip the time ranges that have already ended
            int indexCount = 0;
            // Counts the leading ranges whose end is before now, so the ranges are expected in
            // time order. With now = 1000 and ends 500, 900 and 1500, indexCount becomes 2 and
            // only the last range is kept.
            for (int i = 0, lenght = timeRangeList.size(); i < lenght; i++) {
                if (localTimeMills <= timeRangeList.get(i).end) {
                    break;
                }
                indexCount++;
            }
            // When every range has ended, the empty message is shown and nothing is posted on the
            // bus.
            if (indexCount == timeRangeList.size()) {
                showEmptyMessage(localTimeMills);
            } else {
                // subList is a view over the parsed list, and parseCinemaList removes entries
                // through it.
                timeRangeList = timeRangeList.subList(indexCount, timeRangeList.size());
                if (timeRangeList.size() == 0) {
                    showEmptyMessage(localTimeMills);
                    EventBus.getDefault().post(emptyRangeList);
                } else {
                    // parseCinemaList may remove ranges that have no shows, so the size is checked
                    // again afterwards.
                    boolean isSucss = parseCinemaList(response, timeRangeList);
                    Logger.d("是否发出List<TimeRange> %s,isSucss = %s", timeRangeList.toString(), "" + isSucss);
                    // If every remaining range was dropped, subscribers get the one-entry
                    // placeholder list.
                    if (timeRangeList.size() == 0) {
                        showEmptyMessage(localTimeMills);
                        EventBus.getDefault().post(emptyRangeList);
                    } else if (isSucss) {
                        EventBus.getDefault().post(timeRangeList);
                    }
                }
            }
        }
    }

    /**
     * Each cinema's showList maps time-range keys to arrays of shows. One CinemaPlatform is built
     * per show, carrying the cinema's name and range and the response's city. Returns false only
     * when cinemaList is missing.
     */
    private boolean parseCinemaList(JSONObject response, List<TimeRange> timeRangeList) {

        // Time range key -> whether any cinema has a show in it
        HashMap<String, Boolean> map = new HashMap<>(timeRangeList.size());

        // Clears the previous response's shows so they cannot be mixed into the new filter
        // results.
        platforms.clear();
        JSONArray jsonArray;
        try {
            jsonArray = response.getJSONArray("cinemaList");
        } catch (org.json.JSONException e) {
            showErrorMessage("");
            return false;
        }
        for (int i = 0, lenght = jsonArray.length(); i < lenght; i++) {
            JSONObject cinemaObject;
            try {
                cinemaObject = jsonArray.getJSONObject(i);
                JSONObject showList = cinemaObject.getJSONObject("showList");
                Iterator<String> iterator = showList.keys();
                String key;

                while (iterator.hasNext()) {

                    key = iterator.next();
                    JSONArray array = showList.getJSONArray(key);

                    // A key is marked true once any cinema has a show under it. false is stored
                    // only when the key has no entry yet, so a later empty array never overturns
                    // true. For example, cinema A with [] gives false, cinema B with one show
                    // gives true, and cinema C with [] leaves it true.
                    if (array.length() == 0) {
                        Boolean isEmpty = map.get(key);
                        if (isEmpty == null) {
                            map.put(key, false);
                        }
                    } else {
                        map.put(key, true);
                    }

                    for (int j = 0, len = array.length(); j < len; j++) {

                        JSONObject jsonObject = array.getJSONObject(j);
                        CinemaPlatform platform = new CinemaPlatform();
                        platform.timeRange = key;
                        platform.cinemaName = cinemaObject.optString("cinemaName");
                        platform.range = (float) cinemaObject.optDouble("range");

                        platform.city = response.optString("city");
                        platform.mUrl = jsonObject.optString("mUrl");
                        platform.platform = jsonObject.optString("platform");
                        platform.price = (float) jsonObject.optDouble("price");
                        platform.theaterName = jsonObject.optString("theaterName");
                        platform.showTime = jsonObject.optString("showTime");
                        platforms.add(platform);
                    }
                }
            } catch (org.json.JSONException e) {
            }

        }
        // Drop the time ranges that have no show in any cinema
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            String keyRange = entry.getKey();
            if (!entry.getValue()) {
                for (int i = 0, lenght = timeRangeList.size(); i < lenght; i++) {
                    // Keys are matched against TimeRange.toString(), so this needs that string in
                    // the same format as the showList keys. The loop breaks right after a removal,
                    // so the index shift does not matter.
                    if (keyRange.equals(timeRangeList.get(i).toString())) {
                        timeRangeList.remove(i);
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Chooses one of three messages from TimeMovieUitil's checks on the given time. The time is
     * used for nothing else.
     */
    private void showEmptyMessage(long localTimeMills) {
        if (TimeMovieUitil.isBefore0830(localTimeMills)) {
            showMessageView((ViewGroup) getView(), "亲，您来早啦，电影还没有上映!");
        } else if (TimeMovieUitil.isAfter2100(localTimeMills)) {
            showMessageView((ViewGroup) getView(), "亲，您来的太晚了，等的花儿都谢了!");
        } else {
            showMessageView((ViewGroup) getView(), "亲，对不起，该电影今天在您周围的影院未上映\n换个电影院再试试!");
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position 0 is the header
        if (position != 0) {
            // Opens WebViewActivity for the tapped show. Its index in getItems() is position - 1.
            // num is always "1", and the price is passed as a string.
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("WEBURL",
                    adapter.getItems().get(position - 1).mUrl);
            intent.putExtra("title", adapter.getItems().get(position - 1).cinemaName);
            intent.putExtra("movieName", movieName);
            intent.putExtra("cinemaName", adapter.getItems().get(position - 1).cinemaName);
            intent.putExtra("city", cityName);
            intent.putExtra("num", "1");
            intent.putExtra("platform", adapter.getItems().get(position - 1).platform);
            intent.putExtra("price", "" + adapter.getItems().get(position - 1).price);
            intent.putExtra("showTime", adapter.getItems().get(position - 1).showTime);
            startActivity(intent);
        }
    }
}
