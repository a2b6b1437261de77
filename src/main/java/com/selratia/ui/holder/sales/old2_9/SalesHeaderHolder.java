/*
 * Builds the header of a sales list from one JSON object: a banner pager from "bannerList", rows
 * of activity entries from "activityIndexList", and two filter spinners. updateView rebuilds all
 * four parts only when the bound object differs by reference from the last one drawn. Banners, big
 * entries and small entries all open SalesDetailActivity, passing the entry's cinemaId as "CID"
 * and its title as "TITLE". The distance spinner reports the chosen range by posting a string on
 * the default EventBus instead of calling back into this holder.
 */
package com.selratia.ui.holder.sales.old2_9;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.app.base.adapter.holder.BaseHolder;
import com.app.jsonparse.JSONParse;
import com.app.utils.DipPxUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selratia.R;
import com.selratia.data.entity.CinemaActivityTop;
import com.selratia.ui.activity.sales.SalesDetailActivity;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class SalesHeaderHolder extends BaseHolder<JSONObject> {
    private AutoScrollViewPager bannerPager;
    private CirclePageIndicator bannerIndicator;
    private LinearLayout bigActivityLayout;
    private LinearLayout smallActivityLayout;
    private Spinner distanceSpinner;
    private Spinner classifySpinner;

    /**
     * Last object drawn by updateView. It is compared by reference with tag, so binding the same
     * object again skips the whole rebuild, even if its contents changed.
     */
    private Object boundData;
    /**
     * Held as a field because the pager adapter and the page click listener read it when they are
     * called, not when they are created. A later successful loadBanners therefore changes what
     * both of them see.
     */
    List<CinemaActivityTop> banners = null;

    public SalesHeaderHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        bannerPager = (AutoScrollViewPager) view.findViewById(R.id.scroll_pager);
        bannerIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        bigActivityLayout = (LinearLayout) view.findViewById(R.id.mBigActivity);
        smallActivityLayout = (LinearLayout) view.findViewById(R.id.mSmallActivity);
        distanceSpinner = (Spinner) view.findViewById(R.id.spinnerDistance);
        classifySpinner = (Spinner) view.findViewById(R.id.spinnerClassify);
    }

    @Override
    protected void updateView() {
        // A null boundData on the first bind makes any non-null tag pass this check.
        if (tag != boundData) {
            initDistanceSpinner();
            initClassifySpinner();
            loadBanners();
            loadActivityEntries();
            // Recorded only after all four steps finish. If one of them throws an exception that
            // is not caught, boundData keeps its old value and the next updateView runs the
            // rebuild again.
            boundData = tag;
        }
    }

    private void loadBanners() {
        try {
            // If parseList throws a JSONException, the catch below swallows it, and banners and
            // the banner block's visibility stay as they were.
            banners = JSONParse.parseList(((JSONObject) tag).optString("bannerList"), CinemaActivityTop.class);
            if (null != banners && banners.size() != 0) {
                ((View) bannerPager.getParent()).setVisibility(View.VISIBLE);
                bannerPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return banners == null ? 0 : banners.size();
                    }

                    @Override
                    public int getItemPosition(Object object) {
                        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of
                        // keeping pages built from the old list.
                        return PagerAdapter.POSITION_NONE;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        // Each page is keyed by its own ImageView, which instantiateItem returns
                        // and destroyItem removes.
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, final int position) {
                        ImageView imageView = new ImageView(container.getContext());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        final CinemaActivityTop banner = banners.get(position);
                        loadImage(banner.pic, imageView);
                        container.addView(imageView);
                        return imageView;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View) object);
                    }
                });
                bannerIndicator.setViewPager(bannerPager);
                bannerIndicator.setSnap(true);
                bannerPager.setScrollFactgor(5);
                // Keeps up to five pages alive on each side of the current one, so a list of up to
                // eleven banners never has a page destroyed and rebuilt.
                bannerPager.setOffscreenPageLimit(5);
                bannerPager.startAutoScroll(4000);
                bannerPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
                    @Override
                    public void onPageClick(AutoScrollViewPager viewPager, int position) {
                        Context context = view.getContext();
                        Intent intent = new Intent(context, SalesDetailActivity.class);
                        // The position indexes banners directly, which lines up because getCount
                        // returns banners.size().
                        intent.putExtra("CID", banners.get(position).cinemaId);
                        intent.putExtra("TITLE", banners.get(position).title);
                        context.startActivity(intent);
                    }
                });
            } else {
                ((View) bannerPager.getParent()).setVisibility(View.GONE);
            }
        } catch (JSONException e) {

        }
    }

    private void loadActivityEntries() {
        try {
            // On a JSONException neither fill method runs, so both layouts keep the entries from
            // the previous bind.
            List<CinemaActivityTop> activityTops = JSONParse.parseList(((JSONObject) tag).optString("activityIndexList"), CinemaActivityTop.class);
            fillBigActivities(activityTops);
            fillSmallActivities(activityTops);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillBigActivities(List<CinemaActivityTop> activityTops) {
        final List<CinemaActivityTop> items = new ArrayList<>();
        for (CinemaActivityTop top : activityTops) {
            // Priority 1 marks a big entry. Entries with priority 2 go to fillSmallActivities, and
            // entries with any other priority are shown in neither layout.
            if (top.priority == 1) {
                items.add(top);
            }
        }
        // Cleared before the empty check, so a bind with no big entries also removes the old row
        // and its spacer.
        bigActivityLayout.removeAllViews();
        if (items.size() == 0) {
            return;
        }
        Context context = view.getContext();
        View splitView = new View(context);
        // The 10 dp spacer height, converted to pixels through DipPxUtil.
        int splitHeight = DipPxUtil.dip2px(context, 10);
        splitView.setBackgroundResource(R.color.activity_head_color);
        bigActivityLayout.addView(splitView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, splitHeight));
        LinearLayout bigLayout = new LinearLayout(context);
        bigLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        bigLayout.setOrientation(LinearLayout.HORIZONTAL);
        // at most two big entries are shown
        int l = Math.min(2, items.size());
        for (int i = 0; i < l; i++) {
            // A final copy of the loop index, because the anonymous listener cannot capture the
            // changing loop variable i. items is a new final list on each call, so the listener
            // reads this bind's entries.
            final int finalI = i;
            View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_activity_big, null);
            TextView txtTitle = (TextView) itemView.findViewById(R.id.txtBigTitle);
            TextView txtSubTitle = (TextView) itemView.findViewById(R.id.txtBigSubTitle);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imgBigActivity);
            // A width of 0 with weight 1 splits the row evenly between the entries: two entries
            // get half the width each, and a single entry fills the row.
            bigLayout.addView(itemView,
                    new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The qualified name is needed because the onClick parameter view hides the
                    // holder's view field.
                    Context context = SalesHeaderHolder.this.view.getContext();
                    Intent intent = new Intent(context, SalesDetailActivity.class);
                    intent.putExtra("CID", items.get(finalI).cinemaId);
                    intent.putExtra("TITLE", items.get(finalI).title);
                    context.startActivity(intent);
                }
            });
            txtTitle.setText(items.get(i).title);
            txtSubTitle.setText(items.get(i).desc);
            loadImage(items.get(i).pic, imageView);
        }
        // The row is added after the spacer, so the spacer sits above the big entries.
        bigActivityLayout.addView(bigLayout);
    }

    private void fillSmallActivities(List<CinemaActivityTop> activityTops) {
        final List<CinemaActivityTop> items = new ArrayList<>();
        for (CinemaActivityTop top : activityTops) {
            if (top.priority == 2) {
                items.add(top);
            }
        }
        smallActivityLayout.removeAllViews();
        if (items.size() == 0) {
            return;
        }
        Context context = view.getContext();
        View splitView = new View(context);
        int splitHeight = DipPxUtil.dip2px(context, 10);
        splitView.setBackgroundResource(R.color.activity_head_color);
        smallActivityLayout.addView(splitView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, splitHeight));
        // Unlike the big row, every small entry is shown. For example, five entries make rows at i
        // = 0, 2 and 4, and the third row holds one entry that stretches across the full width.
        int l = items.size();
        LinearLayout smallLayout = null;
        for (int i = 0; i < l; i++) {
            final int finalI = i;
            View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_activity_small, null);
            TextView txtTitle = (TextView) itemView.findViewById(R.id.txtSmallTitle);
            TextView txtSubTitle = (TextView) itemView.findViewById(R.id.txtSmallSubTitle);
            RoundedImageView imageView = (RoundedImageView) itemView.findViewById(R.id.imgSmallActivity);
            txtTitle.setText(items.get(i).title);
            txtSubTitle.setText(items.get(i).desc);
            loadImage(items.get(i).pic, imageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = SalesHeaderHolder.this.view.getContext();
                    Intent intent = new Intent(context, SalesDetailActivity.class);
                    intent.putExtra("CID", items.get(finalI).cinemaId);
                    intent.putExtra("TITLE", items.get(finalI).title);
                    context.startActivity(intent);
                }
            });
            // two small entries per row: start a new row on every even index
            if ((i & 1) == 0) {
                smallLayout = new LinearLayout(context);
                smallLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                smallLayout.setOrientation(LinearLayout.HORIZONTAL);
                smallActivityLayout.addView(smallLayout);
            }
            smallLayout.addView(itemView,
                    new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // A closing spacer of the same height. It is added only when there is at least one small
        // entry, because the early return above skips it otherwise.
        View footSplitView = new View(context);
        footSplitView.setBackgroundResource(R.color.activity_head_color);
        smallActivityLayout.addView(footSplitView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, splitHeight));
    }

    /**
     * A blank url leaves the view's own image, the default one in the entry layouts.
     */
    private void loadImage(String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            // The placeholder shows while loading and the same image replaces a failed load.
            // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
            Picasso.with(view.getContext()).load(url).placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image).config(Bitmap.Config.RGB_565).into(imageView);
        }
    }

    private void initClassifySpinner() {
        Context context = view.getContext();
        // There is only one option and no selection listener, so this spinner never posts an
        // event.
        String[] options = new String[]{"全部分类"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(R.layout.simple_list_item_single_choice);
        classifySpinner.setAdapter(adapter);
    }

    private void initDistanceSpinner() {
        Context context = view.getContext();
        String[] options = new String[]{"3公里内", "5公里内", "10公里内", "10公里外"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(R.layout.simple_list_item_single_choice);
        distanceSpinner.setAdapter(adapter);
        // Preselects the last option, which matches the "100" case below.
        distanceSpinner.setSelection(3);
        distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // posts the selected distance range; "100" stands for beyond 10 km
                switch (position) {
                    case 0:
                        // The range goes out as a String, so a subscriber must take String events
                        // to receive it. A position outside 0 to 3 posts nothing.
                        EventBus.getDefault().post("3");
                        break;
                    case 1:
                        EventBus.getDefault().post("5");
                        break;
                    case 2:
                        EventBus.getDefault().post("10");
                        break;
                    case 3:
                        EventBus.getDefault().post("100");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
