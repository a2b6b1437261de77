/*
 * Shows the films now playing in the current city as a gallery, with day and time-range spinners
 * and a region/cinema popup for filtering. Any change of film, day, cinema, city or map location
 * ends in postCinemaEvent, which posts a CinimeEvent carrying the chosen cinema, the city name and
 * coordinates, the film name and a day flag on the default EventBus. The fragment stays registered
 * on that bus from onCreate to onDestroy and receives City, AMapLocation, CinimeCompaEvent,
 * AttentionDetailCinema and List<TimeRange> events. loadData fetches the film list and showMovies
 * parses it, while the region and cinema lists are fetched only when the cinema popup opens. The
 * films list, the gallery selection, selectedCinema and lastTimeRange are shared by all of these
 * paths.
 */
package com.selratia.ui.fragment.movie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.app.base.fragment.BaseNetFragment;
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
import com.selratia.data.entity.AbsFilm;
import com.selratia.data.entity.City;
import com.selratia.data.entity.ItemFilm;
import com.selratia.data.entity.RegionList;
import com.selratia.data.entity.TimeRange;
import com.selratia.event.AttentionDetailCinema;
import com.selratia.event.CinimeCompaEvent;
import com.selratia.event.CinimeEvent;
import com.selratia.ui.activity.common.CityActivity;
import com.selratia.ui.activity.film.FilmDetailActivity;
import com.selratia.ui.activity.movie.MapActivity;
import com.selratia.ui.adpter.GalleryImageAdapter;
import com.selratia.ui.adpter.SimpleArrayAdapter;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovieTabHomeFragment extends BaseNetViewFragment implements
        OnClickListener {

    private TextView topLeftText;
    TextView centerTitle;
    /**
     * Street name from the last successful location fix; initTopBar shows it in the center title
     * when the view is built.
     */
    private String road;
    private TextView movieNameText;
    private TextView scoreText;
    private Gallery filmGallery;
    private GalleryImageAdapter galleryAdapter;
    List<ItemFilm> films;
    /**
     * Gallery item currently shown at full scale with a border; it is shrunk back to 0.8 when
     * another item takes the selection.
     */
    GalleryImageView selectedImage;
    /**
     * clickedPosition and pendingSelection are set by a gallery tap so that the selection listener
     * can ignore the positions the gallery passes through while scrolling to the tapped item.
     */
    int clickedPosition;
    boolean pendingSelection;
    /**
     * Cinema name sent in each CinimeEvent; null means no cinema filter, and onClick also uses
     * null to decide whether to fetch cinema lists.
     */
    public String selectedCinema;
    private Spinner daySpinner;
    Spinner timeRangeSpinner;
    /**
     * toString of the time range chosen in the spinner, matched against each newly received list
     * so the same range can be reselected for another film or day.
     */
    String lastTimeRange;
    SimpleArrayAdapter<TimeRange> timeRangeAdapter;
    TextView cinemaText;
    PopupWindow cinemaPopup;
    ListView leftAreaList;
    ListView rightAreaList;
    CircularProgress progress;
    TextView messageText;
    /**
     * Request code 100 for MapActivity, matched again in onActivityResult.
     */
    int locationRequestCode = 100;
    /**
     * Position of the checked cinema in the right-hand list, or -1 when none is checked; tapping
     * the same position again clears the choice.
     */
    int cinemaIndex = -1;
    private ArrayAdapter<String> leftAreaAdapter;
    /**
     * regionNames is the list object held by leftAreaAdapter, so it is only cleared and refilled
     * in place. cinemaNames is replaced with a region's list from cinemasByRegion. That map is
     * keyed by region name, so a repeated region name overwrites the earlier cinema list while
     * regionNames keeps both entries.
     */
    List<String> regionNames = new ArrayList<String>();
    List<String> cinemaNames = new ArrayList<String>();
    ArrayAdapter<String> rightAreaAdapter;
    Map<String, List<String>> cinemasByRegion = new HashMap<String, List<String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; the onEvent methods can only be called between
        // the two.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the movie layout into the root layout and wires each widget. The child fragment is
     * added last because it reads the gallery selection and the films list that initGallery has
     * just attached.
     */
    @Override
    protected View createEmptyView() {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_movie, getRootLayout(), true);
        initToolbar(view);
        initTopBar(view);
        initScoreAndDetail(view);
        initCinemaText(view);
        initDaySpinner(view);
        initTimeRangeSpinner(view);
        initGallery(view);
        addLocalPriorityFragment();
        return view;
    }

    /**
     * Passes the selected film name and the current city's name, longitude and latitude to a
     * LocalPriorityFragment, added to the Recycle_Local_Price container under the tag
     * FragmentLocal.
     */
    private void addLocalPriorityFragment(){
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment local = new LocalPriorityFragment();
        Bundle bundle = new Bundle();
        // Needs films loaded and non-empty and the gallery to have a selection when the view is
        // built (showMovies builds it only for a non-empty list). The selected item id is cast to
        // int and used directly as an index into films, so an empty list would throw here.
        bundle.putString("movieName", films.get((int) filmGallery.getSelectedItemId()).name);
        bundle.putString("cityName", UsxApplication.currentCity.cityName);
        bundle.putDouble("Longitude", UsxApplication.currentCity.lng);
        bundle.putDouble("Latitude", UsxApplication.currentCity.lat);
        local.setArguments(bundle);
        ft.add(R.id.Recycle_Local_Price, local, "FragmentLocal");
        ft.commit();
    }

    /**
     * The adapter starts with no items; onEvent(List<TimeRange>) fills it, and a film or day
     * change empties it again.
     */
    @SuppressLint("NewApi")
    private void initTimeRangeSpinner(View view) {
        timeRangeSpinner = (Spinner) view.findViewById(R.id.spinnerTimeRange);
        timeRangeAdapter = new SimpleArrayAdapter<TimeRange>(getActivity(),
                R.layout.simple_spinner_item, android.R.id.text1, null);
        timeRangeAdapter.setDropDownViewResource(R.layout.simple_list_item_single_choice);
        timeRangeSpinner.setAdapter(timeRangeAdapter);
        int anchorHeight = getResources().getDimensionPixelSize(R.dimen.common_menu_30_height);
        // Shifts the drop-down by the common menu height so it opens below the spinner instead of
        // over it.
        timeRangeSpinner.setDropDownVerticalOffset(anchorHeight);
        timeRangeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Inside onItemSelected the spinner's selected position is already the new one, so
                // lastTimeRange records the range just chosen. The chosen TimeRange object is then
                // posted for other subscribers.
                TimeRange lastSelect = timeRangeAdapter.getItem(timeRangeSpinner.getSelectedItemPosition());
                if (lastSelect != null) {
                    lastTimeRange = lastSelect.toString();
                }
                EventBus.getDefault().post(timeRangeAdapter.getItems().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    private void initCinemaText(View view) {
        cinemaText = (TextView) view.findViewById(R.id.spinnerCinema);
        cinemaText.setOnClickListener(this);
    }

    /**
     * Two fixed entries; postCinemaEvent turns position 0 into day flag 0 and any other position
     * into 1.
     */
    @SuppressLint("NewApi")
    private void initDaySpinner(View view) {
        daySpinner = (Spinner) view.findViewById(R.id.spinnerTime);
        List<String> days = new ArrayList<String>();
        days.add("今天");
        days.add("明天");
        SimpleArrayAdapter<String> adapter = new SimpleArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, android.R.id.text1, days);
        adapter.setDropDownViewResource(R.layout.simple_list_item_single_choice);
        daySpinner.setAdapter(adapter);
        int anchorHeight = getResources().getDimensionPixelSize(R.dimen.common_menu_30_height);
        daySpinner.setDropDownVerticalOffset(anchorHeight);

        daySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Drops the previous day's time ranges so they are not shown before a list for the
                // new day arrives.
                timeRangeAdapter.setItems(null);
                postCinemaEvent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds the cinema popup once, sized to fill the gap between the bottom of the cinema label
     * and the top of the bottom bar.
     */
    @SuppressLint("NewApi")
    private void createCinemaPopup() {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.pop_list_cinema, null);
        View parent = getActivity().getWindow().getDecorView().findViewById(R.id.bottomBar);
        int[] parentLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        int[] anchorLocation = new int[2];
        cinemaText.getLocationInWindow(anchorLocation);
        // Example: bottom bar top at y=1700, label top at y=400 and label height 80 give a popup
        // height of 1700-400-80 = 1220 pixels.
        int height = parentLocation[1] - anchorLocation[1] - cinemaText.getHeight();
        cinemaPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, height);
        cinemaPopup.setOutsideTouchable(true);//设置点击于 popupwindow外可取消.
        // getPopupBackground exists from API 16, so older devices keep the popup's default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Drawable background = daySpinner.getPopupBackground();
            cinemaPopup.setBackgroundDrawable(background);
        }
        // Focusable together with outside-touchable lets a touch outside the popup or the back key
        // dismiss it.
        cinemaPopup.setFocusable(true);
        initCinemaLists(contentView);
    }

    /**
     * A new city is copied into the shared currentCity. The street title is cleared and the cinema
     * choice reset because cinemas depend on the city. With no films yet the film list is fetched;
     * otherwise a new query is posted only once the data view exists.
     */
    public void onEvent(City city) {
        UsxApplication.currentCity.setCity(city);
        if (centerTitle != null) {
            centerTitle.setText(null);
        }
        if (topLeftText != null) {
            topLeftText.setText(city.cityName);
        }
        resetCinemaSelection();
        if (films == null) {
            loadData();
        } else {
            if (getDataView(true) != null) {
                postCinemaEvent();
            }
        }
    }

    /**
     * Selects the first gallery item whose name equals the event's film name. Moving the selection
     * lets the gallery's selection listener restyle the item and repost, subject to its
     * pending-tap check.
     */
    public void onEvent(CinimeCompaEvent event) {
        if (films != null) {
            int count = films.size();
            for (int i = 0; i < count; i++) {
                if (filmGallery != null && event.fimName.equals(films.get(i).name)) {
                    filmGallery.setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * Reposts the current query with unchanged film, day and cinema.
     */
    public void onEvent(AttentionDetailCinema detail) {
        postCinemaEvent();
    }

    /**
     * Receives the time ranges for the current query. An empty list clears the spinner. Otherwise
     * the range matching lastTimeRange by toString is restored, and failing that the range nearest
     * the current time is selected; in each case the chosen TimeRange is also posted.
     */
    public void onEvent(List<TimeRange> timeRangeList) {
        if (timeRangeList != null) {
            if (timeRangeList.size() <= 0) {
                timeRangeAdapter.setItems(null);
            } else {
                Logger.d("收到List<TimeRange> %s,spiTimeRangeLast = %s", timeRangeList.toString(), lastTimeRange);

                timeRangeAdapter.setItems(timeRangeList);
                if (lastTimeRange != null) {
                    for (int i = 0; i < timeRangeList.size(); i++) {
                        if (timeRangeList.get(i).toString().equals(lastTimeRange)) {
                            timeRangeSpinner.setSelection(i);
                            EventBus.getDefault().post(timeRangeAdapter.getItems().get(i));
                            return;
                        }
                    }
                }


                // No previous choice: select the time range closest to now
                long nowTime = new Date(System.currentTimeMillis()).getTime();
                // begin and end are compared directly with the current time in milliseconds.
                // Before the first range, the first is chosen; after the last range ends, the last
                // is chosen.
                if (nowTime < timeRangeList.get(0).begin) {
                    EventBus.getDefault().post(timeRangeAdapter.getItems().get(0));
                    timeRangeSpinner.setSelection(0);
                } else if (nowTime > timeRangeList.get(timeRangeList.size() - 1).end) {
                    timeRangeSpinner.setSelection(timeRangeList.size() - 1);
                    EventBus.getDefault().post(timeRangeAdapter.getItems().get(timeRangeList.size() - 1));
                } else {
                    int size = timeRangeList.size();
                    // Finds the first range that has not ended yet, then compares the time since
                    // the previous range ended with the time since this range began. Example with
                    // 10:00-12:00 and 14:00-16:00 at 13:30: i=1 is the first range not ended; 90
                    // minutes since 12:00 is not less than -30 minutes since 14:00, so range 1 is
                    // chosen.
                    for (int i = 0; i < size; i++) {
                        if (nowTime <= timeRangeList.get(i).end) {
                            if (i - 1 >= 0) {
                                if ((nowTime - timeRangeList.get(i - 1).end) < (nowTime -
                                        timeRangeList.get(i).begin)) {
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
                }
            }
        }
    }


    /**
     * A fix with error code 0 sets the street title and the city label, resets the cinema choice,
     * then fetches films or, if films are already loaded, closes the locating dialog and posts a
     * new query.
     */
    public void onEvent(AMapLocation loc) {
        City city = UsxApplication.currentCity;
        if (loc != null && loc.getAMapException().getErrorCode() == 0) {
            road = loc.getRoad();
            if (centerTitle != null) {
                centerTitle.setText(road);
            }
            if (topLeftText != null) {
                topLeftText.setText(!TextUtils.isEmpty(city.cityName) ? city.cityName : "选择城市");
            }
            resetCinemaSelection();
            if (films == null) {
                loadData();
            } else {
                //直接查影院
                dismissDialog();
                postCinemaEvent();
            }
        } else {
            // When the fix fails, the city stored on disk under lastCity is used as a fallback. If
            // neither a stored nor a current city exists, or the stored JSON will not parse, an
            // error is shown and a city-selection request string is posted on the bus.
            String lastCity = DiskUser.getString(getActivity(), "lastCity");
            if (TextUtils.isEmpty(lastCity) && TextUtils.isEmpty(city.cityName)) {
                showErrorMessage("无法获取位置");
                EventBus.getDefault().post("com.selratia.event.request_selecte.city");
            } else {
                if (TextUtils.isEmpty(city.cityName)) {
                    City lastcity;
                    try {
                        lastcity = JSONParse.parseObject(lastCity, City.class);
                    } catch (com.alibaba.fastjson.JSONException e) {
                        showErrorMessage("无法获取位置");
                        EventBus.getDefault().post("com.selratia.event.request_selecte.city");
                        return;
                    }

                    // Only an empty current city is replaced, so a city that is already set wins
                    // over the stored one.
                    city.setCity(lastcity);
                }
                if (films == null) {
                    loadData();
                } else {
                    dismissDialog();
                }
            }

        }
    }

    /**
     * Does nothing until the gallery, films and day spinner all exist. The gallery's selected
     * position indexes films directly, and the name and score labels are refreshed from that film
     * before the event is posted.
     */
    final void postCinemaEvent() {
        if (filmGallery != null && films != null && daySpinner != null) {
            int tomrrow = daySpinner.getSelectedItemPosition() == 0 ? 0 : 1;
            int position = filmGallery.getSelectedItemPosition();
            ItemFilm film = films.get(position);
            movieNameText.setText(film.name);
            scoreText.setText(film.score + "分");
            String filmName = film.name;
            EventBus.getDefault().post(new CinimeEvent(selectedCinema, UsxApplication.currentCity.cityName, filmName, UsxApplication.currentCity.lat, UsxApplication.currentCity.lng, tomrrow));
        }
    }

    /**
     * With no current city name, a location request string is posted instead of fetching. The film
     * list is requested only while films is null or empty, so later calls reuse the loaded list.
     */
    @Override
    protected void loadData() {
        dismissDialog();
        if (TextUtils.isEmpty(UsxApplication.currentCity.cityName)) {
            EventBus.getDefault().post("com.selratia.event.request_location");
        } else {
            if (films == null || films.size() == 0) {
                Listener<JSONObject> listener = new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        showMovies(response);
                    }
                };

                BaseNetFragment.BaseErrorListener errorListener = new BaseNetFragment.BaseErrorListener();
                HashMap<String, String> params = new HashMap<String, String>(2);
                // Asks only for films with the shown status.
                params.put("status", AbsFilm.STATUS_SHOWN);
                RequestHttp.getJson(getActivity()
                                .getApplicationContext(), this, ConstantUrl.MOVIE_LIST_URL,
                        params, listener, errorListener);
            }
        }
    }

    public void showMovies(JSONObject rootObject) {
        try {
            String moviesJsonContent = rootObject.optString("movieList");
            // A parse exception, a null result and an empty list are reported with different
            // messages. Only a non-empty list switches to the content view.
            films = JSONParse.parseList(moviesJsonContent,
                    ItemFilm.class);
        } catch (JSONException e) {
            showErrorMessageRes(R.string.error_parser_json);
            return;
        }
        if (films == null) {
            showErrorMessage("无法解析数据");
        } else if (films.size() == 0) {
            showErrorMessage(getString(R.string.view_empty_data));
        } else {
            resetToContent();
        }
    }


    /**
     * The adapter gets the same films list object that postCinemaEvent and onClick index by
     * gallery position.
     */
    private void initGallery(View view) {
        filmGallery = (Gallery) view.findViewById(R.id.gryImage);
        galleryAdapter = new GalleryImageAdapter(getActivity());
        filmGallery.setAdapter(galleryAdapter);
        galleryAdapter.setFilms(films);

        filmGallery.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                clickedPosition = position;
                pendingSelection = true;
            }
        });

        filmGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The selection is accepted when no tap is pending or when it reaches the tapped
                // position. Example: tapping item 4 while item 1 is selected ignores positions 2
                // and 3 as the gallery scrolls past them. A null view is skipped and leaves a tap
                // pending.
                if (clickedPosition == position || !pendingSelection) {
                    if (view != null) {
                        pendingSelection = false;
                        if (selectedImage != null) {
                            selectedImage.setScaleX(0.8f);
                            selectedImage.setScaleY(0.8f);
                            selectedImage.setShowBorder(false);
                        }
                        selectedImage = (GalleryImageView) view;
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        ((GalleryImageView) view).setShowBorder(true);
                        if (timeRangeAdapter != null) {
                            // Old time ranges belong to the previous film, so they are cleared
                            // before the new query is posted.
                            timeRangeAdapter.setItems(null);
                        }
                        postCinemaEvent();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selection callbacks arrive only after a fling settles, not for each film it passes.
        filmGallery.setCallbackDuringFling(false);
    }

    private void initScoreAndDetail(View view) {
        scoreText = (TextView) view.findViewById(R.id.txtScore);
        movieNameText = (TextView) view.findViewById(R.id.movieName);
        ImageView btnFilmDetail = (ImageView) view.findViewById(R.id.btnFilmDetail);
        btnFilmDetail.setOnClickListener(this);
    }

    /**
     * The detail button opens FilmDetailActivity with the selected film's code and name. The
     * cinema label opens the popup, creating it on first use.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFilmDetail:
                if (films != null && filmGallery != null && films.size() != 0) {
                    ItemFilm film = films.get(filmGallery.getSelectedItemPosition());
                    Intent filmDetail = new Intent(getActivity(), FilmDetailActivity.class);
                    filmDetail.putExtra("CODE", film.code);
                    filmDetail.putExtra("TITLE", film.name);
                    getActivity().startActivity(filmDetail);
                }
                break;
            case R.id.spinnerCinema:
                if (cinemaPopup == null) {
                    createCinemaPopup();
                }
                // Cinema lists are requested only while no cinema is chosen; loadCinemas itself
                // also skips the request once its lists are filled.
                if (selectedCinema == null) {
                    loadCinemas();
                }
                cinemaPopup.showAsDropDown(cinemaText, 0, 0);
                break;
            default:
                break;
        }
    }

    private void initTopBar(View view) {
        City city = UsxApplication.currentCity;
        topLeftText = (TextView) view.findViewById(R.id.txtTopLeft);
        centerTitle = (TextView) view.findViewById(R.id.center_title);
        centerTitle.setText(road);
        // Shows the placeholder label while no city name is set; tapping the label opens
        // CityActivity.
        topLeftText.setText(!TextUtils.isEmpty(city.cityName) ? city.cityName : "选择城市");
        topLeftText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent cityIntent = new Intent(getActivity(), CityActivity.class);
                startActivity(cityIntent);
            }
        });

        centerTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shorten long titles to six characters plus an ellipsis
                if (s.length() > 7) {
                    String t = s.toString();
                    centerTitle.setText(t.subSequence(0, 6) + "\u2025");
                }
            }
        });
    }

    /**
     * Called when the city or location changes and before new cinema data is filled in. The lists
     * are cleared in place because regionNames is the list held by leftAreaAdapter.
     */
    final void resetCinemaSelection() {
        if (cinemaText != null) {
            cinemaText.setText("影院");
        }
        regionNames.clear();
        cinemaNames.clear();
        cinemasByRegion.clear();
        cinemaIndex = -1;
        selectedCinema = null;
    }

    private void initCinemaLists(View parent) {
        leftAreaList = (ListView) parent.findViewById(R.id.listLeftArea);
        rightAreaList = (ListView) parent.findViewById(R.id.listRightArea);
        progress = (CircularProgress) parent.findViewById(R.id.circularProgress);
        messageText = (TextView) parent.findViewById(R.id.txtMsg);
        leftAreaAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_movie_left_area, regionNames);
        leftAreaList.setAdapter(leftAreaAdapter);
        leftAreaList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the tapped region's cinemas with a fresh adapter. cinemaIndex is reset so
                // that a position checked in the previous region does not match one in the new
                // region.
                cinemaNames = cinemasByRegion.get(regionNames.get(position));
                rightAreaAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_single_choice, cinemaNames);
                rightAreaList.setAdapter(rightAreaAdapter);
                cinemaIndex = -1;
            }
        });

        rightAreaList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the checked cinema again unchecks it and removes the cinema filter. Any
                // other tap makes that cinema the filter. In both cases the popup closes and a new
                // query is posted.
                if (cinemaIndex == position) {
                    rightAreaList.setItemChecked(position, false);
                    selectedCinema = null;
                    cinemaIndex = -1;
                    cinemaText.setText("影院");
                } else {
                    selectedCinema = cinemaNames.get(position);
                    cinemaIndex = position;
                    cinemaText.setText(selectedCinema);
                }
                cinemaPopup.dismiss();
                postCinemaEvent();
            }
        });
    }

    /**
     * Fetches region and cinema lists for the current city only while one of the three collections
     * is empty. The progress indicator shows until a response or an error arrives.
     */
    private void loadCinemas() {
        if (cinemaNames.size() == 0 || regionNames.size() == 0 || cinemasByRegion.size() == 0) {
            Listener<JSONObject> cinemaListListener = new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progress.setVisibility(View.GONE);
                    List<RegionList> regions = null;
                    try {
                        String reionListContent = response.optString("regionList");
                        // A parse failure is only printed, which leaves regions null and shows the
                        // no-data message.
                        regions = JSONParse.parseList(reionListContent, RegionList.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (regions == null) {
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText("暂无数据");
                    } else {
                        if (regions.size() == 0) {
                            messageText.setVisibility(View.VISIBLE);
                            messageText.setText("暂无数据");
                        } else {
                            // Clears any earlier data and the cinema choice before filling. The
                            // first region is then checked and its cinemas are shown in the
                            // right-hand list.
                            resetCinemaSelection();
                            for (RegionList list : regions) {
                                regionNames.add(list.region);
                                cinemasByRegion.put(list.region, list.cinemaList);
                            }
                            leftAreaAdapter.notifyDataSetChanged();
                            leftAreaList.setItemChecked(0, true);
                            cinemaNames  = regions.get(0).cinemaList;
                            rightAreaAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_single_choice, cinemaNames);
                            rightAreaList.setAdapter(rightAreaAdapter);
                        }
                    }
                }
            };
            // A network error hides the progress indicator and shows a network error message in
            // the popup.
            ErrorListener errlistener = new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.setVisibility(View.GONE);
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText("网络异常");
                }
            };
            progress.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("city", UsxApplication.currentCity.cityName);
            RequestHttp.getJson(getActivity().getApplicationContext(), this,
                    ConstantUrl.CITY_CINEMA_LIST_URL, params, cinemaListListener, errlistener);
        }
    }

    /**
     * The map item opens MapActivity through the activity with request code 100. The relocate item
     * shows a locating dialog and posts a location request string; the dialog is dismissed later
     * by loadData or onEvent(AMapLocation).
     */
    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_movie);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menulocation:
                        Intent i = new Intent(getActivity(), MapActivity.class);
                        getActivity().startActivityForResult(i, locationRequestCode);
                        break;
                    case R.id.menuReqLocation:
                        showDialog("正在定位...");
                        EventBus.getDefault().post("com.selratia.event.request_location");
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A LOCATIN_NAME extra from MapActivity replaces the street title and triggers a new
        // query; super is called in every case.
        if (requestCode == locationRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("LOCATIN_NAME")) {
                    centerTitle.setText(data.getExtras().getString("LOCATIN_NAME", ""));
                    postCinemaEvent();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Stops event delivery so no onEvent runs once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
