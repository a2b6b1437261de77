/*
 * Shows a swipeable gallery of films for the current city, plus day, time-range and cinema
 * pickers, and keeps them in step through EventBus. The films are loaded over HTTP once a city is
 * known; the city comes from a location fix, a cached "lastCity" value or a City event. Changing
 * the film, day or cinema posts a CinimeEvent built from the current gallery position, the city's
 * name and coordinates, and the day spinner index. A List<TimeRange> that comes back is shown in
 * the time-range spinner, and the chosen TimeRange is posted in turn. The cinema popup is built
 * lazily on first click and shares its region and cinema lists with the rest of the fragment.
 */
package com.selratia.ui.fragment.movie;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.view.CircularProgress;
import com.app.view.GalleryImageView;
import com.orhanobut.logger.Logger;
import com.selratia.R;
import com.selratia.UsxApplication;
import com.selratia.data.entity.City;
import com.selratia.data.entity.ItemFilm;
import com.selratia.data.entity.RegionList;
import com.selratia.data.entity.TimeRange;
import com.selratia.event.AttentionDetailCinema;
import com.selratia.event.CinimeCompaEvent;
import com.selratia.event.CinimeEvent;
import com.selratia.event.TodayTomorrow;
import com.selratia.ui.activity.common.CityActivity;
import com.selratia.ui.activity.film.FilmDetailActivity;
import com.selratia.ui.activity.movie.MapActivity;
import com.selratia.ui.adpter.GalleryImageAdapter;
import com.selratia.ui.adpter.SimpleArrayAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * EventBus delivers each posted object to the public onEvent method whose parameter type matches,
 * so each onEvent overload below is one incoming message type.
 */
public class FragmentMovie extends BaseNetViewFragment implements View.OnClickListener {

  TextView scoreView;
  TextView cinemaView;
  AppCompatSpinner timeSpinner;
  private Spinner timeRangeSpinner;
  private TextView cityText;
  private TextView centerTitleView;

  Gallery galleryView;
  TextView movieNameView;
  List<ItemFilm> movieList;
  PopupWindow cinemaPopup;
  private GalleryImageAdapter galleryAdapter;
  GalleryImageView selectedGalleryItem;
  private ArrayAdapter<String> leftAreaAdapter;
  ArrayAdapter<String> rightAreaAdapter;
  ListView leftAreaList;
  ListView rightAreaList;
  CircularProgress progressView;
  TextView messageView;

  /**
   * Position recorded by the last gallery click; together with galleryItemClicked it filters the
   * selection callbacks that follow a click.
   */
  int selectedGalleryPosition;
  boolean galleryItemClicked;
  /**
   * Request code matched in onActivityResult for the map screen's result.
   */
  int locationRequestCode = 100;
  private String roadName;
  /**
   * Index of the checked row in the right-hand cinema list, or -1 when nothing is checked;
   * clicking that row again unchecks it.
   */
  int selectedCinemaIndex = -1;
  /**
   * leftAreaAdapter wraps this exact list object, so it must be changed in place (clear/add) and
   * never reassigned, or the region list stops updating.
   */
  List<String> regionNames = new ArrayList<>();
  List<String> cinemaNames = new ArrayList<>();
  public String selectedCinema;
  /**
   * Region name to that region's cinema names, filled from the city cinema response.
   */
  Map<String, List<String>> cinemasByRegion = new java.util.HashMap<>();

  /**
   * 记住上一次显示时间的位置
   */
  int lastTimeRangePosition;
  /**
   * Holds the TimeRange list received by onEvent(List<TimeRange>); setItems(null) empties it
   * whenever the film or day changes.
   */
  SimpleArrayAdapter<TimeRange> timeRangeAdapter;

  /**
   * Registers before super.onCreate so events posted during creation already reach this fragment;
   * onDestroy unregisters.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    EventBus.getDefault().register(this);
    super.onCreate(savedInstanceState);
  }

  @Override protected View createEmptyView() {
    // Inflated straight into getRootLayout(), so view is that container and the finds below search
    // it.
    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_movie, getRootLayout(), true);
    initToolbar(view);
    initGallery(view);
    initMovieInfo(view);
    initCityBar(view);
    initSpinners(view);
    // Reads the gallery's selected film and the current city, so it runs after initGallery.
    addLocalPriceFragment();

    return view;
  }

  private void addLocalPriceFragment() {
    FragmentManager childFm = getChildFragmentManager();
    FragmentTransaction transaction = childFm.beginTransaction();
    Fragment fragment = new LocalPriorityFragment();
    Bundle bundle = new Bundle();
    // The child fragment gets its film, city name and coordinates only through these arguments,
    // read once when it is created.
    bundle.putString("movieName", movieList.get((int) galleryView.getSelectedItemId()).name);
    bundle.putString("cityName", UsxApplication.currentCity.cityName);
    bundle.putDouble("Longitude", UsxApplication.currentCity.lng);
    bundle.putDouble("Latitude", UsxApplication.currentCity.lat);

    fragment.setArguments(bundle);

    // Added under the tag "FragmentLocal" into the Recycle_Local_Price container of this layout.
    transaction.add(R.id.Recycle_Local_Price, fragment, "FragmentLocal");

    transaction.commit();
  }

  @SuppressLint("NewApi") private void initSpinners(View rootView) {
    cinemaView = (TextView) rootView.findViewById(R.id.spinnerCinema);
    timeSpinner = (AppCompatSpinner) rootView.findViewById(R.id.spinnerTime);
    timeRangeSpinner = (Spinner) rootView.findViewById(R.id.spinnerTimeRange);

    cinemaView.setOnClickListener(this);

    // Position 0 or 1 of this two-entry list is what gets posted as TodayTomorrow and passed as
    // the day index in every CinimeEvent.
    List<String> times = new ArrayList<>();
    times.add("今天");
    times.add("明天");
    SimpleArrayAdapter timeAdapter =
        new SimpleArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, android.R.id.text1, times);
    timeAdapter.setDropDownViewResource(R.layout.simple_list_item_single_choice);

    timeSpinner.setAdapter(timeAdapter);
    timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Ranges from the previous day are dropped at once so a stale one can't be picked before
        // the new list arrives.
        timeRangeAdapter.setItems(null);
        EventBus.getDefault().post(new TodayTomorrow(position));
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    timeRangeAdapter =
        new SimpleArrayAdapter<TimeRange>(getActivity(), R.layout.simple_spinner_item, android.R.id.text1, null);
    timeRangeAdapter.setDropDownViewResource(R.layout.simple_list_item_single_choice);
    timeRangeSpinner.setAdapter(timeRangeAdapter);
    timeRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The chosen TimeRange object itself is the event, so getItems() must still hold the list
        // shown in the spinner.
        EventBus.getDefault().post(timeRangeAdapter.getItems().get(position));
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {

      }
    });
  }

  /**
   * Needs the laid-out positions of cinemaView and the activity's bottomBar, so it is only called
   * from a click, after layout.
   */
  @SuppressLint("NewApi") private void createCinemaPopup() {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View popupView = inflater.inflate(R.layout.pop_list_cinema, null);
    View popFrame = getActivity().getWindow().getDecorView().findViewById(R.id.bottomBar);

    int[] popFrameLocation = new int[2];
    popFrame.getLocationInWindow(popFrameLocation);
    int popFrameBottomY = popFrameLocation[1];
    int[] cinemaLocation = new int[2];
    cinemaView.getLocationInWindow(cinemaLocation);
    int cinemaViewBottomY = cinemaLocation[1];
    // getLocationInWindow gives top edges, so this is the gap from the bottom of cinemaView to the
    // top of bottomBar; e.g. bar top 1700, view top 300, height 100 gives a popup 1300 px high.
    int availableHeight = popFrameBottomY - cinemaViewBottomY - cinemaView.getHeight();
    cinemaPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, availableHeight);
    cinemaPopup.setOutsideTouchable(true);
    // getPopupBackground exists only from API 16, hence the version check; on older devices the
    // popup keeps its default background.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      cinemaPopup.setBackgroundDrawable(timeSpinner.getPopupBackground());
    }
    // Focusable plus outside-touchable makes a touch outside the popup dismiss it.
    cinemaPopup.setFocusable(true);

    initCinemaViews(popupView);
  }

  /**
   * Copies the picked city into the shared UsxApplication.currentCity, clears the road title and
   * shows the new city name.
   */
  public void onEvent(City cityInfo) {
    City appCity = UsxApplication.currentCity;
    appCity.setCity(cityInfo);

    if (centerTitleView != null) centerTitleView.setText("");
    if (cityText != null) cityText.setText(cityInfo.cityName);

    // With no movies loaded yet the list is fetched. Otherwise cinemas are cleared and a new
    // CinimeEvent is posted, but only when getDataView(true) returns non-null.
    if (movieList == null) {
      loadData();
      clearCinemaData();
      if (cinemaView != null) cinemaView.setText("影院");
    } else {
      if (getDataView(true) != null) {
        clearCinemaData();
        if (cinemaView != null) cinemaView.setText("影院");
        EventBus.getDefault()
            .post(
                new CinimeEvent(null, appCity.cityName, movieList.get(galleryView.getSelectedItemPosition()).name,
                    appCity.lat, appCity.lng, timeSpinner.getSelectedItemPosition()));
      }
    }
  }

  /**
   * Moves the gallery to the first film whose name equals evt.fimName; the gallery's selection
   * listener then updates the texts and posts a CinimeEvent.
   */
  public void onEvent(CinimeCompaEvent evt) {
    if ((movieList != null)) {
      int count = movieList.size();
      for (int position = 0; position < count; ++position) {
        if (galleryView != null && evt.fimName
            .equals(movieList.get(position).name))
        {
          galleryView.setSelection(position);
          return;
        }
      }
    }
  }

  /**
   * Re-posts a CinimeEvent for the current film, cinema and day so listeners refresh; nothing
   * happens before the gallery exists.
   */
  public void onEvent(AttentionDetailCinema cinema) {

    if (galleryView != null) {
      String movieName = movieList.get(galleryView.getSelectedItemPosition()).name;
      EventBus.getDefault()
          .post(
              new CinimeEvent(selectedCinema, UsxApplication.currentCity.cityName, movieName, UsxApplication.currentCity.lat,
                  UsxApplication.currentCity.lng, timeSpinner.getSelectedItemPosition()));
    }
  }

  /**
   * Chooses which time range to show and posts it. An empty list clears the spinner and posts
   * nothing, and null is ignored.
   */
  public void onEvent(List<TimeRange> datum) {
    if (datum != null) {
      if (datum.size() <= 0) {
        timeRangeAdapter.setItems(null);
      } else {
        Logger.d("收到List<TimeRange> %s,spiTimeLastPosition = %d", datum.toString(), lastTimeRangePosition);
        timeRangeAdapter.setItems(datum);
        // getSelectedItemPosition returns -1 on an empty spinner; raising it to 0 sends that case
        // down the pick-by-clock path.
        if (lastTimeRangePosition <= 0) lastTimeRangePosition = 0;
        // Position 0 or one past the new list is not restored; the range is chosen from the
        // current time instead.
        if (lastTimeRangePosition == 0 || lastTimeRangePosition > datum.size() - 1) {
          long curTime = new java.util.Date(System.currentTimeMillis()).getTime();
          // Before the first range begins or after the last one ends, the first range is used.
          if (curTime < datum.get(0).begin || curTime > datum.get(datum.size() - 1).end) {
            EventBus.getDefault().post(timeRangeAdapter.getItems().get(0));
            timeRangeSpinner.setSelection(0);
          } else {
            if (curTime <= datum.get(datum.size() - 1).end) {
              int count = datum.size();
              // Takes the first range whose end is not before now; every earlier range has already
              // ended.
              for (int i = 0; i < count; i++) {
                if (curTime <= datum.get(i).end) {
                  if (i - 1 >= 0) {
                    // Since range i-1 has already ended, this is true only when range i begins
                    // before range i-1 ends (overlap). E.g. [10,20],[30,40] at 25 gives 5 < -5, so
                    // range 1 wins; [10,30],[20,40] at 35 gives 5 < 15, so range 0 wins.
                    if (curTime - datum.get(i - 1).end < curTime - datum.get(i).begin) {
                      timeRangeSpinner.setSelection(i - 1);
                      EventBus.getDefault().post(timeRangeAdapter.getItems().get(i - 1));
                    } else {
                      timeRangeSpinner.setSelection(i);
                      EventBus.getDefault().post(timeRangeAdapter.getItems().get(i));
                    }
                  } else {
                    timeRangeSpinner.setSelection(0);
                    EventBus.getDefault().post(timeRangeAdapter.getItems().get(0));
                  }
                  break;
                }
              }
            } else {
              timeRangeSpinner.setSelection(datum.size() - 1);
              EventBus.getDefault().post(timeRangeAdapter.getItems().get(datum.size() - 1));
            }
          }
        } else {
          // Any other saved position between 1 and the last index is restored, so the user's
          // earlier choice survives a film change.
          timeRangeSpinner.setSelection(lastTimeRangePosition);
          if (lastTimeRangePosition <= datum.size() - 1) {
            EventBus.getDefault().post(timeRangeAdapter.getItems().get(lastTimeRangePosition));
          }
        }
      }
    }
  }

  /**
   * A fix counts as valid only when it is non-null and its AMap error code is 0; then the road
   * name becomes the centre title.
   */
  public void onEvent(AMapLocation amapLoation) {
    City appCity = UsxApplication.currentCity;
    boolean success = (amapLoation != null && amapLoation.getAMapException().getErrorCode() == 0);

    if (success) {
      roadName = amapLoation.getRoad();
      if (centerTitleView != null) centerTitleView.setText(roadName);
      if (cityText != null) cityText.setText(TextUtils.isEmpty(appCity.cityName) ? "选择城市" : appCity.cityName);
      // Films are fetched only once; later fixes just hide the loading or error views.
      if (movieList == null) {
        loadData();
      } else {
        hideStateViews();
      }
    } else {
      String json = DiskUser.getString(getActivity(), "lastCity");
      // With no fix, no cached "lastCity" JSON and no current city, the user is sent to pick a
      // city and the list is not loaded.
      if (TextUtils.isEmpty(json) && TextUtils.isEmpty(appCity.cityName)) {
        showErrorMessage("无法获取位置");
        startActivity(new Intent(getActivity(), CityActivity.class));
        showToastWithDuration("定位失败,请选择一个城市", 4000);
      } else {
        // A city already set is kept; the cached one only fills an empty city.
        if (TextUtils.isEmpty(appCity.cityName)) appCity.setCity(JSONParse.parseObject(json, City.class));
        if (movieList == null) {
          loadData();
        } else {
          hideStateViews();
        }
      }
    }
  }

  /**
   * With no city yet it asks for a location fix instead, and the City or AMapLocation event later
   * calls back here. A list that is already loaded is not fetched again.
   */
  @Override protected void loadData() {
    hideStateViews();
    if (TextUtils.isEmpty((UsxApplication.currentCity.cityName))) {
      EventBus.getDefault().post("com.selratia.event.request_location");
    } else if (movieList == null || movieList.size() == 0) {
      Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override public void onResponse(JSONObject response) {
          // A null parse result counts as a parse error and returns; an empty list shows the
          // no-data message; only a list with films shows the content.
          movieList = JSONParse.parseList(response.optString("movieList"), ItemFilm.class);
          // A null parse result counts as an error and an empty list shows no data; only films
          // show the content.
          if (movieList == null) {
            showErrorMessage("无法解析数据");
            return;
          } else if (movieList.size() == 0) {
            showErrorMessage("暂无数据");
          } else {
            resetToContent();
          }
        }
      };

      final Response.ErrorListener errorListener = new BaseErrorListener();
      HashMap<String, String> params = new HashMap<String, String>(2);
      // The movie list request sends a single parameter, status=shown.
      params.put("status", "shown");
      RequestHttp.getJsonWithDefaults(getActivity().getApplicationContext(), this, ConstantUrl.MOVIE_LIST_URL, params,
          successListener, errorListener);
    }
  }

  private void initGallery(View view) {
    galleryView = (Gallery) view.findViewById(R.id.gryImage);
    galleryAdapter = new GalleryImageAdapter(getActivity());
    galleryView.setAdapter(galleryAdapter);
    galleryAdapter.setFilms(movieList);

    galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      // Only records the click; the selection listener does the work once the gallery settles on
      // this item.
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedGalleryPosition = position;
        galleryItemClicked = true;
      }
    });

    galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        /**
         * 防止点击和滑动重复触发
         */
        if (selectedGalleryPosition == position || !galleryItemClicked) {
          if (view == null) {
            return;
          }
          galleryItemClicked = false;

          // The previously chosen item shrinks back to 0.8 scale without a border, and the new one
          // is shown at full size with a border.
          if (selectedGalleryItem != null) {
            selectedGalleryItem.setScaleX(0.8f);
            selectedGalleryItem.setScaleY(0.8f);
            selectedGalleryItem.setShowBorder(false);
          }
          selectedGalleryItem = (GalleryImageView) view;
          view.setScaleX(1.0f);
          view.setScaleY(1.0f);
          ((GalleryImageView) view).setShowBorder(true);
          final ItemFilm movie = movieList.get(position);
          movieNameView.setText(movie.name);
          scoreView.setText(movie.score + "分");
          // Saved before the ranges are cleared so onEvent(List<TimeRange>) can restore the same
          // slot for the next film.
          lastTimeRangePosition = timeRangeSpinner.getSelectedItemPosition();

          if (timeRangeAdapter != null) timeRangeAdapter.setItems(null);
          EventBus.getDefault()
              .post(
                  new CinimeEvent(selectedCinema, UsxApplication.currentCity.cityName, movie.name, UsxApplication.currentCity.lat,
                      UsxApplication.currentCity.lng, timeSpinner.getSelectedItemPosition()));
        }
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // With this off, the Gallery reports selection only once a fling stops, not for every item it
    // passes.
    galleryView.setCallbackDuringFling(false);
  }

  private void initMovieInfo(View view) {
    scoreView = (TextView) view.findViewById(R.id.txtScore);
    movieNameView = (TextView) view.findViewById(R.id.movieName);

    ImageView filmDetailView = (ImageView) view.findViewById(R.id.btnFilmDetail);
    filmDetailView.setOnClickListener(this);
  }

  private void initCityBar(View view) {
    City appCity = UsxApplication.currentCity;

    cityText = (TextView) view.findViewById(R.id.txtTopLeft);
    centerTitleView = (TextView) view.findViewById(R.id.center_title);
    // roadName may already hold a road from an earlier location fix when the view is rebuilt.
    centerTitleView.setText(roadName);

    /**
     * 从定位或者从缓存恢复的城市
     */
    cityText.setText(TextUtils.isEmpty(appCity.cityName) ? "选择城市" : appCity.cityName);
    cityText.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), CityActivity.class);
        startActivity(intent);
      }
    });
  }

  private void initCinemaViews(View popupView) {
    leftAreaList = (ListView) popupView.findViewById(R.id.listLeftArea);
    rightAreaList = (ListView) popupView.findViewById(R.id.listRightArea);
    progressView = (CircularProgress) popupView.findViewById(R.id.circularProgress);
    messageView = (TextView) popupView.findViewById(R.id.txtMsg);
    // The adapter is bound to the regionNames object, which is filled later by
    // loadCinemasIfNeeded.
    leftAreaAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_movie_left_area, regionNames);
    leftAreaList.setAdapter(leftAreaAdapter);

    leftAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows that region's cinemas. The checked index resets, but selectedCinema keeps its
        // value until a cinema row is clicked.
        cinemaNames = cinemasByRegion.get(regionNames.get(position));
        rightAreaAdapter =
            new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_single_choice, cinemaNames);
        rightAreaList.setAdapter(rightAreaAdapter);
        selectedCinemaIndex = -1;
      }
    });

    rightAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicking the checked cinema again unchecks it and goes back to all cinemas (null cinema,
        // default label).
        if (selectedCinemaIndex == position) {
          rightAreaList.setItemChecked(position, false);
          selectedCinema = null;
          selectedCinemaIndex = -1;
          cinemaView.setText("影院");
        } else {
          selectedCinema = cinemaNames.get(position);
          selectedCinemaIndex = position;
          cinemaView.setText(selectedCinema);
        }

        // Each cinema click closes the popup and posts a CinimeEvent with the new cinema, or null,
        // for the current film and day.
        cinemaPopup.dismiss();
        String movieName = movieList.get(galleryView.getSelectedItemPosition()).name;
        EventBus.getDefault()
            .post(
                new CinimeEvent(selectedCinema, UsxApplication.currentCity.cityName, movieName, UsxApplication.currentCity.lat,
                    UsxApplication.currentCity.lng, timeSpinner.getSelectedItemPosition()));
      }
    });
  }

  /**
   * Fetches the city's regions and cinemas unless all three collections already hold data; any
   * empty one triggers a refetch.
   */
  private void loadCinemasIfNeeded() {
    if (cinemaNames.size() != 0 && regionNames.size() != 0 && cinemasByRegion.size() != 0) return;
    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

      @Override public void onResponse(JSONObject response) {
        progressView.setVisibility(View.GONE);
        List<RegionList> regionList = JSONParse.parseList(response.optString("regionList"), RegionList.class);
        if (regionList == null) {
          messageView.setVisibility(View.VISIBLE);
          messageView.setText("暂无数据");
        } else {
          if (regionList.size() == 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("暂无数据");
          } else {
            // Clears the old data and the selected cinema before adding, so repeated loads don't
            // duplicate regions.
            clearCinemaData();
            for (RegionList region : regionList) {
              regionNames.add(region.region);
              cinemasByRegion.put(region.region, region.cinemaList);
            }
            leftAreaAdapter.notifyDataSetChanged();
            // The first region is checked and its cinemas shown, which matches what a click on
            // that region row shows.
            leftAreaList.setItemChecked(0, true);
            cinemaNames = regionList.get(0).cinemaList;
            rightAreaAdapter =
                new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_single_choice, cinemaNames);
            rightAreaList.setAdapter(rightAreaAdapter);
          }
        }
      }
    };

    final Response.ErrorListener errorListener = new Response.ErrorListener() {

      @Override public void onErrorResponse(VolleyError error) {
        progressView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText("网络异常");
      }
    };

    // The progress spinner shows until one of the two listeners above hides it.
    progressView.setVisibility(View.VISIBLE);
    messageView.setVisibility(View.GONE);

    HashMap<String, String> params = new HashMap<String, String>();
    params.put("city", UsxApplication.currentCity.cityName);
    RequestHttp.getJsonWithDefaults(getActivity().getApplicationContext(), FragmentMovie.this, ConstantUrl.CITY_CINEMA_LIST_URL, params,
        successListener, errorListener);
  }

  /**
   * Used on a city change and before a reload; it also drops the selected cinema so later events
   * carry no cinema from the previous city.
   */
  final void clearCinemaData() {
    regionNames.clear();
    cinemaNames.clear();
    cinemasByRegion.clear();
    selectedCinema = null;
  }

  private void initToolbar(View view) {
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    toolbar.inflateMenu(R.menu.menu_movie);
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

      @Override public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.menulocation:
            Intent intent = new Intent(getActivity(), MapActivity.class);
            // Started from the activity with locationRequestCode; the returned "LOCATIN_NAME"
            // replaces the centre title.
            getActivity().startActivityForResult(intent, locationRequestCode);
            break;
          case R.id.menuReqLocation:
            showToast("正在定位...");
            // The same string event that loadData posts when no city is set.
            EventBus.getDefault().post("com.selratia.event.request_location");
            break;
        }
        return true;
      }
    });
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Only an OK result for the map request is handled, and the title changes only when the extra
    // is present.
    if (requestCode == locationRequestCode && resultCode == getActivity().RESULT_OK) {
      if (data != null && data.getExtras() != null && data.getExtras().containsKey("LOCATIN_NAME")) {
        centerTitleView.setText(data.getExtras().getString("LOCATIN_NAME", ""));
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnFilmDetail:
        // The film detail button does nothing until at least one film is loaded.
        if (movieList == null || galleryView == null) return;
        if (movieList.size() == 0) return;
        ItemFilm movie = movieList.get(galleryView.getSelectedItemPosition());
        Intent intent = new Intent(getActivity(), FilmDetailActivity.class);
        intent.putExtra("CODE", movie.code);
        intent.putExtra("TITLE", movie.name);
        getActivity().startActivity(intent);
        break;
      case R.id.spinnerCinema:
        // The popup is created once and reused. Cinemas are fetched only while no cinema is
        // selected, so an open selection keeps its list.
        if (cinemaPopup == null) createCinemaPopup();
        if (selectedCinema == null) loadCinemasIfNeeded();
        cinemaPopup.showAsDropDown(cinemaView, 0, 0);
        break;
      default:
        break;
    }
  }
}
