/*
 * Opens MainActivity with the movie tab, tagged tab0, in front. Before that it resets the backend
 * and sets the current city to the entry of UsxApplication.cities with the given name. If the name
 * is null or not listed, the city stays blank. Tests then wait on the films gallery, reach the
 * LocalPriorityFragment under the tab and read its price rows. find walks a view tree to locate
 * the first view of a class.
 */
package com.selratia.ui.fragment.movie;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.selratia.Backend;
import com.selratia.UsxApplication;
import com.selratia.data.entity.CinemaPlatform;
import com.selratia.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Test support: MainActivity with the movie tab in front, in a city, with the server stand-in. */
public class MovieTab {
    public final ActivityController<MainActivity> controller;
    public final MainActivity main;
    public final MovieTabHomeFragment tab;

    public MovieTab(String city) {
        Backend.start();
        // Resets first so no city from an earlier test remains. A null name matches nothing in the
        // loop, because equals(null) is false.
        UsxApplication.currentCity.setCity(new com.selratia.data.entity.City());
        // If several cities share the name, the last one in the list wins.
        for (com.selratia.data.entity.City c : UsxApplication.cities) {
            if (c.cityName.equals(city)) UsxApplication.currentCity.setCity(c);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        tab = (MovieTabHomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
    }

    /** Waits for the tab's films gallery to show n films and returns it. */
    public android.widget.Gallery awaitFilms(int n) {
        // The gallery does not exist until the tab's view is built, so its presence is checked
        // before its count.
        Backend.await(() -> tab.getView().findViewById(com.selratia.R.id.gryImage) != null
                && ((android.widget.Gallery) tab.getView().findViewById(com.selratia.R.id.gryImage)).getCount() == n);
        return (android.widget.Gallery) tab.getView().findViewById(com.selratia.R.id.gryImage);
    }

    public LocalPriorityFragment local() {
        return (LocalPriorityFragment) tab.getChildFragmentManager().findFragmentByTag("FragmentLocal");
    }

    /** The price rows the list shows (header excluded); null while the list view is not built. */
    @SuppressWarnings("unchecked")
    public List<CinemaPlatform> rows() {
        // Returns null while the local fragment or its view is missing, or while the list is not
        // visible. That lets await conditions poll this method without throwing.
        RecyclerView list = local() == null || local().getView() == null ? null : find(local().getView(), RecyclerView.class);
        return list == null || list.getVisibility() != View.VISIBLE ? null
                : (List<CinemaPlatform>) ((com.app.base.adapter.BaseHeadFootAdapter<?>) list.getAdapter()).getItems();
    }

    public static <T extends View> T find(View root, Class<T> kind) {
        // Works depth-first with the root checked before its children, and children in index
        // order. The first match in that order is returned, and null if none matches.
        if (kind.isInstance(root)) return kind.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), kind);
                if (found != null) return found;
            }
        }
        return null;
    }
}
