/*
 * Shows the signed-in user's collected cinemas in a swipeable list. A swipe removes a cinema from
 * the collection, and a tap opens its detail page. createEmptyView wires the list into the
 * inflated layout, and onViewsReady fetches the collection using the stored token as a header. The
 * parsed list lives in the cinemas field, which the adapter reads directly, so replacing it and
 * notifying the adapter redraws the rows. A removal records its row in selectedPosition before the
 * request, so the success handler knows which row to drop and the event handler can tell its own
 * broadcast from others.
 */
package com.selratia.ui.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selratia.R;
import com.selratia.data.entity.UserCinemas;
import com.selratia.event.AttentionDetailCinema;
import com.selratia.ui.activity.cinema.CinemaDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserInterestCinemaActivity extends BaseTopBarNetActivity {

    /**
     * Last list parsed from the server; it is null before the first reply or when parsing yields
     * null, and the adapter counts either case as zero rows.
     */
    List<UserCinemas> cinemas;
    UserCinemaAdapter adapter;
    private SwipeMenuListView listView;
    // position of the cinema being removed, -1 when none
    int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(R.string.collecte_cinema);
        // Stays registered until onDestroy, so this activity receives AttentionDetailCinema posts
        // from elsewhere and also the one cancelCollect posts itself.
        EventBus.getDefault().register(this);
    }


    @Override
    protected View createEmptyView() {
        // With attachToRoot true the layout is added to the content container and the container
        // itself is returned, so the list is looked up inside it.
        View v =getLayoutInflater().inflate(R.layout.activity_user_cinema,getContentContainer(),true);
        initListView(v);
        return v;
    }

    @Override
    protected void onViewsReady() {
          // The same fetch runs again when a login broadcast arrives.
          loadCollects();
    }

    /**
     * selectedPosition is cleared on every event, whether or not a reload ran, so the next change
     * made elsewhere triggers a fresh fetch.
     */
    public void onEvent(AttentionDetailCinema event) {
        // reload unless the event was posted by our own removal
        if (selectedPosition == -1) loadCollects();
        selectedPosition = -1;
    }
    /**
     * A login broadcast reruns the initial fetch so the list reflects the new account's token.
     */
    public void onEvent(String action) {
        if ("com.selratia.event.Login".equals(action)) {
            onViewsReady();
        }
    }

    private void loadCollects() {
        Response.Listener listener_o= new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                try {
                    // If cinemaList is malformed the parser throws before assignment, so the
                    // previous list stays in cinemas and only an error message is shown.
                    cinemas = JSONParse.parseList(s.optString("cinemaList"), UserCinemas.class);
                } catch (JSONException e) {
                    showErrorMessage(R.string.error_parser_json);
                    return;
                }
                if (cinemas == null) {
                    showMessage(getContentContainer(), getResources().getString(R.string.collecte_no_cinema));
                    return;
                }
                // An empty list is stored but the adapter is not notified; the no-cinema message
                // replaces the list instead.
                if (cinemas.size() <= 0) {
                    showMessage(getContentContainer(),getResources().getString(R.string.collecte_no_cinema));
                } else {
                    showContent();
                    adapter.notifyDataSetChanged();
                }
            }
        };
        BaseErrorListener errorListener_o=new BaseErrorListener();
        HashMap<String,String> hm =new HashMap<String,String>(2);
        hm.put("token", DiskUser.getString(this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(),this,ConstantUrl.MY_COLLECTS_URL,hm,null,listener_o,errorListener_o);
    }

    /**
     * Posts cid with status 0 and the token header behind a progress dialog. It depends on
     * selectedPosition already being set by the menu click, because the success path removes that
     * index from cinemas.
     */
    private void cancelCollect(final String cid) {
        showDialog(getString(R.string.user_menu_un_interest));
        Response.Listener listener_o= new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject s) {
                dismissDialog();
                if (cinemas != null) {
                    // Removal is by index, not by id, so the row must still be at the position it
                    // had when it was swiped.
                    cinemas.remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                }
                // Because this activity is registered too, its own onEvent receives this post
                // while selectedPosition is still set, and so it skips the reload.
                EventBus.getDefault().post(new AttentionDetailCinema(cid, false));
            }
        };
        BaseErrorListener errorListener_o=new BaseErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Closes the dialog first, then hands the error to the base listener's usual
                // handling.
                dismissDialog();
                super.onErrorResponse(volleyError);
            }
        };
        HashMap<String,String> hashMapParams = new HashMap<String,String>();
        hashMapParams.put("cid",cid);
        hashMapParams.put("status", "0");
        HashMap<String,String> hashMapHeaders = new HashMap<String,String>();
        hashMapHeaders.put("token",DiskUser.getString(this,"token"));
        RequestHttp.postJson(getApplicationContext(),this,ConstantUrl.MOVIE_COLLECT_SET_URL,hashMapHeaders,hashMapParams,listener_o,errorListener_o);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

        }
    }

    private void initListView(View view) {
        listView = (SwipeMenuListView) view.findViewById(R.id.listView);
        adapter = new UserCinemaAdapter();
        listView.setAdapter(adapter);

        // create creator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // 90 dp is converted to pixels for the current screen; for example, a density of 2
                // gives 180 px.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, the delete button.
                switch (index) {
                    case 0:
                        selectedPosition = position;
                        cancelCollect(cinemas.get(position).id);
                        break;
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(UserInterestCinemaActivity.this,CinemaDetailActivity.class);
                // The list position indexes cinemas directly; the cinema id travels as the CID
                // extra.
                intent.putExtra("CID",cinemas.get(i).id);
                startActivity(intent);
            }
        });
    }

    /**
     * Scales density-independent pixels by the display metrics and truncates the fraction when
     * casting to int.
     */
    final int dp2px(int n) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, n,
                getResources().getDisplayMetrics());
    }


    /**
     * Reads the activity's cinemas field instead of holding its own copy, so callers change that
     * field and then call notifyDataSetChanged.
     */
    class UserCinemaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cinemas == null ? 0 : cinemas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is passed in; the ViewHolder tag avoids
            // repeating findViewById when a view is reused.
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.item_user_cinema, null);
                view.setTag(new ViewHolder(view));
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            UserCinemas temp = cinemas.get(i);
            holder.nameView.setText(temp.cinemaName);
            // The rating is shown with a fixed unit suffix appended.
            holder.scoreView.setText(temp.rate + "分");
            holder.subNameView.setText(temp.address);
            return view;
        }


        class ViewHolder {
            TextView nameView;
            TextView subNameView;
            TextView scoreView;

            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_name);
                subNameView = (TextView) view.findViewById(R.id.tv_subName);
                scoreView = (TextView) view.findViewById(R.id.tv_score);

            }


        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown so no further events reach this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
