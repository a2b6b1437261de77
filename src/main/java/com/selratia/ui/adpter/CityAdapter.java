/*
 * Feeds a sticky-header city picker list. Positions 0, 1 and 2 are fixed rows for the located
 * city, the recent cities and the hot cities (the last two drawn as grids), and any position p
 * from 3 up shows cities[p - 3]. Cities are expected to be grouped by the first letter of sign,
 * since a new section starts wherever that letter changes. Section positions and letters are
 * computed together at construction and in updateCities, and they drive SectionIndexer, the header
 * ids and letterIndex. Selections from the location row or either grid reach
 * OnCitySelectedListener together with an isHot flag.
 */
package com.selratia.ui.adpter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.app.utils.DipPxUtil;
import com.selratia.R;
import com.selratia.data.entity.City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@SuppressWarnings("deprecation")
public class CityAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    private List<City> cities;
    private List<City> recentCities;
    private List<City> hotCities;
    /**
     * Maps a section letter to its list position; the three fixed rows use the chars with codes 0,
     * 1 and 2 as keys. Recomputing sections adds or overwrites entries without clearing the map.
     */
    public Map<Character, Integer> letterIndex = new HashMap<Character, Integer>();
    /**
     * Number of fixed rows before the city rows; the four view type values below follow from it.
     */
    private int headerCount = 3;
    private int locationType = 0;
    private int recentType = 1;
    private int hotType = 2;
    private int normalType = 3;
    Activity activity;
    private ViewGroup.LayoutParams itemLayoutParams;
    public OnCitySelectedListener listener;
    City location;
    private String locationText;

    int itemPaddingLeft;

    /**
     * The old lists are cleared before the references are replaced, so a caller still holding them
     * sees them emptied. When cities is null, the previous section arrays are kept, but getCount
     * reports 0.
     */
    public void updateCities(List<City> cities, List<City> recentCities, List<City> hotCities) {
        if (this.cities != null) {
            this.cities.clear();
            this.cities = null;
        }
        if (this.recentCities != null) {
            this.recentCities.clear();
            this.recentCities = null;
        }
        if (this.hotCities != null) {
            this.hotCities.clear();
            this.hotCities = null;
        }
        this.cities = cities;
        this.recentCities = recentCities;
        this.hotCities = hotCities;
        if (cities != null) {
            sectionPositions = computeSectionPositions();
            sectionLetters = computeSectionLetters();
        }
        notifyDataSetChanged();
    }

    /**
     * Adapter positions where each section begins: 0, 1 and 2 for the fixed rows, then the
     * position of every city whose first letter differs from the one before it.
     */
    private int[] sectionPositions;
    private Character[] sectionLetters;

    public CityAdapter(Activity activity, List<City> cities, List<City> recentCities, List<City> hotCities) {
        // 40dp converted to pixels, shared as the height of city rows and header views.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
        this.activity = activity;
        itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        this.cities = cities;
        this.recentCities = recentCities;
        this.hotCities = hotCities;
        if (cities != null) {
            sectionPositions = computeSectionPositions();
            sectionLetters = computeSectionLetters();
        }

        itemPaddingLeft = DipPxUtil.dip2px(activity, 20);
    }

    /**
     * Example: signs beijing, baoding, changsha give [0, 1, 2, 3, 5], because positions 3 and 4
     * share B and C starts at list index 2, which is position 5. An empty city list yields no
     * sections at all, not even the three fixed ones.
     */
    private int[] computeSectionPositions() {
        int[] sectionPositions;
        List<Integer> sectionList;
        if (cities.size() != 0) {
            sectionList = new ArrayList<Integer>();
            sectionList.add(0);
            sectionList.add(1);
            sectionList.add(2);
            char prev = cities.get(0).sign.toUpperCase().charAt(0);
            sectionList.add(3);
            for (int i = 1, size = cities.size(); i < size; ++i) {
                if (cities.get(i).sign.toUpperCase().charAt(0) != prev) {
                    prev = cities.get(i).sign.toUpperCase().charAt(0);
                    sectionList.add(i + 3);
                }
            }
            sectionPositions = new int[sectionList.size()];
            for (int i = 0; i < sectionList.size(); i++) {
                sectionPositions[i] = sectionList.get(i);
            }
        } else {
            sectionPositions = new int[0];
        }
        return sectionPositions;
    }

    /**
     * Entry i pairs with sectionPositions[i]. Continuing the example, the letters are codes 0, 1,
     * 2 followed by 'B' and 'C', and letterIndex gains B mapped to 3 and C mapped to 5.
     */
    private Character[] computeSectionLetters() {
        Character[] letters = new Character[sectionPositions.length];

        for (int i = 0, size = sectionPositions.length; i < size; ++i) {
            if (i <= 2) {
                letters[i] = (char) i;
                letterIndex.put((char) i, i);
            } else {
                letters[i] = cities.get(sectionPositions[i] - 3).sign.toUpperCase().charAt(0);
                letterIndex.put(letters[i], sectionPositions[i]);
            }
        }
        return letters;
    }

    @Override
    public int getCount() {
        // The fixed rows are counted only when a city list exists; with cities null the list shows
        // nothing.
        return null == cities ? 0 : cities.size() + headerCount;
    }

    @Override
    public Object getItem(int position) {
        // Fixed rows have no item object; city rows map position p to cities[p - 3].
        return position <= 2 ? null : cities.get(position - 3);
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        switch (position) {
            case 0:
                type = locationType;
                break;
            case 1:
                type = recentType;
                break;
            case 2:
                type = hotType;
                break;
            default:
                type = normalType;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Four view types, namely location, recent, hot and normal, matching the values returned
        // by getItemViewType.
        return headerCount + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == locationType) {
            // The location row shows the located city's name, or the failure text when setLocation
            // was last given null.
            ViewLoactionHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.activity_city_loacation, null);
                holder = new ViewLoactionHolder(convertView);
            } else {
                holder = (ViewLoactionHolder) convertView.getTag();
            }

            if (null != location)
                holder.locationText.setText(location.cityName);

            // Set only by setLocation(null) and cleared by a fix; when set, it takes precedence
            // over the city name.
            if (null != locationText) {
                holder.locationText.setText(locationText);
            }
        } else if (type == recentType) {
            ViewGridHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.activity_city_grid, null);
                holder = new ViewGridHolder(convertView);
            } else {
                holder = (ViewGridHolder) convertView.getTag();
            }
            // The recent grid reports selections with isHot false; the hot grid below passes true.
            bindGridView(false, holder.gridView, recentCities);
        } else if (type == hotType) {
            ViewGridHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.activity_city_grid, null);
                holder = new ViewGridHolder(convertView);
            } else {
                holder = (ViewGridHolder) convertView.getTag();
            }
            bindGridView(true, holder.gridView, hotCities);
        } else if (type == normalType) {
            ViewNormalHolder holder = null;
            if (convertView == null) {
                holder = new ViewNormalHolder();
                // City rows are plain TextViews built in code, styled once on creation, with their
                // holder stored as the tag for reuse.
                convertView = holder.nameText = new TextView(activity);
                holder.nameText.setLayoutParams(itemLayoutParams);
                holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
                holder.nameText.setTextColor(Color.BLACK);
                holder.nameText.setTextSize(16);
                holder.nameText.setPadding(itemPaddingLeft, 0, 0, 0);
                convertView.setTag(holder);
            } else {
                holder = (ViewNormalHolder) convertView.getTag();
            }
            holder.nameText.setText(cities.get(position - 3).cityName);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = holder.titleText = new TextView(activity);
            holder.titleText.setLayoutParams(itemLayoutParams);
            holder.titleText.setPadding(10, 0, 0, 0);
            holder.titleText.setGravity(Gravity.CENTER_VERTICAL);
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.gray2));
            holder.titleText.setTextSize(16);
            holder.titleText.setBackgroundColor(activity.getResources().getColor(R.color.gray3));
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        if (position == 0) {
            holder.titleText.setText("定位城市");
        } else if (position == 1) {
            holder.titleText.setText("最近访问城市");
        } else if (position == 2) {
            holder.titleText.setText("热门城市");
        } else {
            CharSequence chars = cities.get(position - 3).sign.toUpperCase().subSequence(0, 1);
            holder.titleText.setText(chars);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Ids 0, 1 and 2 for the fixed rows and the uppercased letter's char code for city rows,
        // so all cities sharing a first letter share one id and one sticky header, e.g. 'B' gives
        // 66.
        if (position == 0)
            return 0;
        else if (position == 1)
            return 1;
        else if (position == 2)
            return 2;
        else
            return cities.get(position - 3).sign.toUpperCase().charAt(0);
    }

    class ViewNormalHolder {
        TextView nameText;
    }

    class HeaderViewHolder {
        TextView titleText;
    }

    class ViewLoactionHolder {
        TextView locationText;

        public ViewLoactionHolder(View view) {
            locationText = (TextView) view.findViewById(R.id.txtLocation);
            // Tapping the location text selects the located city with isHot true, and only when a
            // location is known.
            locationText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null && null != location)
                        listener.onCitySelected(true, location);
                }
            });
            view.setTag(this);
        }
    }

    class ViewGridHolder {

        GridView gridView;

        public ViewGridHolder(View view) {
            gridView = (GridView) view.findViewById(R.id.gridCity);
            view.setTag(this);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped: with [0, 1, 2, 3, 5], section 9 gives position 5 and
        // section -1 gives 0; with no sections the result is 0.
        if (sectionPositions.length == 0) {
            return 0;
        }
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];

    }

    @Override
    public int getSectionForPosition(int position) {

        // Returns the last section that starts at or before position: with [0, 1, 2, 3, 5],
        // position 4 stops at i 4 because 4 < 5 and returns 3, while position 7 passes every entry
        // and returns 4.
        for (int i = 0, size = sectionPositions.length; i < size; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }

    public Map<Character, Integer> getLetterIndex() {
        return letterIndex;
    }

    private void bindGridView(final boolean isHot, GridView gridView, final List<City> cityList) {
        if (cityList == null) {
            return;
        }
        // The list measures its rows with no height limit, where a grid lays out only its first
        // row; the row gets the height of all of them (36dp cells, 8dp apart, 12dp padding).
        int rows = (cityList.size() + 2) / 3;
        // Example: 7 cities give (7 + 2) / 3 = 3 rows, so the grid is made 3 * 44 + 16 = 148dp
        // tall.
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DipPxUtil.dip2px(activity, rows * 44 + 16)));
        // A new click listener and adapter are set on every bind, so a recycled grid row always
        // shows and reports the list passed in this time.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onCitySelected(isHot, cityList.get(position));
                }
            }
        });

        gridView.setAdapter(new BaseAdapter() {

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return cityList.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Grid cells are inflated anew on every call; convertView is not reused.
                View view = View.inflate(activity, R.layout.activity_city_grid_item, null);
                TextView gridText = (TextView) view.findViewById(R.id.txtGridItem);
                gridText.setText(cityList.get(position).cityName);
                return view;
            }
        });
    }

    public void setLocation(City location) {
        this.location = location;
        // A null location means locating failed; the failure text then replaces the city name in
        // row 0 until a later fix clears it.
        if (null == location) {
            locationText = "定位失败";
        } else {
            locationText = null;
        }
        notifyDataSetChanged();
    }

    public void setOnCitySelectedListener(OnCitySelectedListener l) {
        // Only one listener is kept; a later call replaces the earlier one.
        listener = l;
    }

    public interface OnCitySelectedListener {
        void onCitySelected(boolean isHot, City city);
    }
}
