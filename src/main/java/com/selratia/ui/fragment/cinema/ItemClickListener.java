/*
 * Opens a WebViewActivity when a row of the plan list is tapped. It passes the row's URL,
 * platform, price and show time, the fragment's cinema and movie names, and the current city.
 * Position 0 is the header and is ignored; any other position maps to item index position-1, so a
 * tap at position 3 reads the item at index 2.
 */
package com.selratia.ui.fragment.cinema;

import android.content.Intent;
import android.view.View;

import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.selratia.UsxApplication;
import com.selratia.data.entity.CheapestPlatformPrice;
import com.selratia.ui.activity.movie.WebViewActivity;

class ItemClickListener implements BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener {
    final CinemaPlanFragment fragment;

    ItemClickListener(CinemaPlanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position != 0) {
            Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
            // The same position-1 item also supplies the platform, price and show time below.
            intent.putExtra("WEBURL", fragment.adapter.getItems().get(position - 1).mUrl);
            intent.putExtra("TITLE", fragment.cinemaName);

            intent.putExtra("movieName", fragment.movieName);
            intent.putExtra("cinemaName", fragment.cinemaName);
            // The city name is read from a static field at tap time.
            intent.putExtra("city", UsxApplication.currentCity.cityName);
            intent.putExtra("num", "1");
            intent.putExtra("platform", fragment.adapter.getItems().get(position - 1).platform);
            // Appending "" turns the price into a String extra, whatever its numeric type.
            intent.putExtra("price", fragment.adapter.getItems().get(position - 1).price + "");
            intent.putExtra("showTime", fragment.adapter.getItems().get(position - 1).showTime);

            fragment.startActivity(intent);
        }
    }
}
