/*
 * Loads a paged list of films for one status, given through newInstance, from the movie list URL
 * and shows them in a RecyclerView with a footer row. The first page comes from loadData. For the
 * not-shown status, that load is held back until setUserVisibleHint first reports the page
 * visible. Further pages come from onLoadMore through requestPage, which is enabled only for
 * statuses other than shown. Both paths feed handleResponse, which stores the server's page number
 * so the next request asks for the page after it. Tapping a film opens its detail screen with its
 * code, name and status.
 */
package com.selratia.ui.fragment.film;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.adapter.holder.FooterHolder;
import com.app.base.fragment.BaseNetFragment;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DividerGridItemDecoration;
import com.selratia.R;
import com.selratia.data.entity.ItemFilm;
import com.selratia.ui.activity.film.FilmDetailActivity;
import com.selratia.ui.holder.film.FilmHolder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FilmFragment extends BaseNetViewFragment implements BaseHeadFootAdapter.OnLoadMoreListener<ItemFilm> {

    private RecyclerView recyclerView;
    BaseHeadFootAdapter<ItemFilm> adapter;

    /**
     * Read from the "TYPE" argument in onCreate. It sets both the server's status filter and how
     * loading is triggered.
     */
    private String status;
    /**
     * Last page number the server returned. It starts at 0, so the first request asks for page 1.
     */
    private int pageNo;

    /**
     * True until the page has first been visible to the user.
     */
    private boolean firstLoad=true;

    public static FilmFragment newInstance(String status) {
        FilmFragment fragment= new FilmFragment();
        Bundle args= new Bundle();
        args.putString("TYPE", status);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle= getArguments();
        if(bundle!=null) {
            if(bundle.containsKey("TYPE")) {
                status= bundle.getString("TYPE");
            }
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void loadData() {
        // the "not shown" list waits until its page first becomes visible
        if(ItemFilm.STATUS_NOT.equals(status)&&firstLoad) return;

        Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Only the first-page load switches the fragment back to its content view.
                // Load-more replies skip this because the list is already showing.
                resetToContent();
                handleResponse(jsonObject);
            }
        };
        Response.ErrorListener errorListener= new BaseNetFragment.BaseErrorListener();

        HashMap<String, String> params= new HashMap<>(2);
        params.put("pageNo", (pageNo+1)+"");
        params.put("status", status);

        RequestHttp.getJson(getActivity().getApplicationContext(), this, ConstantUrl.MOVIE_LIST_URL, params, listener, errorListener);
    }

    @Override
    protected View createEmptyView() {
        View view= getActivity().getLayoutInflater().inflate(R.layout.common_merge_recyclerview, getRootLayout(), true);
        initRecyclerView(view);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // For the shown status this only clears firstLoad. For other statuses it starts the first
        // load now that the guard in loadData no longer blocks it.
        if(isVisibleToUser && firstLoad) {
            firstLoad=false;
            if(!ItemFilm.STATUS_SHOWN.equals(status)) loadData();
        }
    }

    private void initRecyclerView(View view) {
        recyclerView= (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager llm= new LinearLayoutManager(getActivity()){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 50;
            }
        };
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        DividerGridItemDecoration divider= new DividerGridItemDecoration(getActivity());
        divider.setDividerSize(16, 16);
        recyclerView.addItemDecoration(divider);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new BaseHeadFootAdapter<>(R.layout.item_recycler_film, FilmHolder.class);
        adapter.setFooter(R.layout.recycler_footer, FooterHolder.class);
        // The shown list never asks for further pages. Only other statuses get load-more.
        if(!ItemFilm.STATUS_SHOWN.equals(status))
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The last position is the footer row. When a page load has failed it shows the
                // error state, and a tap there must not be treated as a film.
                if(position==adapter.getItemCount()-1&&adapter.loadState== BaseHeadFootAdapter.LoadState.ERROR) {
                    return;
                }
                Intent i= new Intent(getActivity(), FilmDetailActivity.class);
                i.putExtra("CODE", adapter.getItems().get(position).code);
                i.putExtra("TITLE", adapter.getItems().get(position).name);
                i.putExtra("STATUS", adapter.getItems().get(position).status);
                getActivity().startActivity(i);

            }
        });
    }

    @Override
    public void onLoadMore(int loadNextPage) {
        requestPage();
    }


    private void requestPage() {
        Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleResponse(jsonObject);
            }
        };
        Response.ErrorListener errorListener= new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed page load marks the adapter state as error and redraws only the last
                // row, the footer, so it can show that state.
                adapter.loadState= BaseHeadFootAdapter.LoadState.ERROR;
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            }
        };

        HashMap<String, String> params= new HashMap<>();
        params.put("pageNo", (pageNo+1)+"");
        params.put("status", status);
        RequestHttp.getJson(getActivity().getApplicationContext(), this, ConstantUrl.MOVIE_LIST_URL,params, listener, errorListener);
    }

    private void handleResponse(JSONObject response) {
        int pageCount=response.optInt("pageCount");
        // Taking pageNo from the reply keeps the counter in step with the server instead of
        // counting locally. After a reply with pageNo 3, the next request asks for page 4.
        pageNo=response.optInt("pageNo");

        adapter.updatePage(pageCount, pageNo);
        List<ItemFilm> list= null;
        try {
            list = JSONParse.parseList(response.optString("movieList"), ItemFilm.class);
        } catch (JSONException e) {
        }
        adapter.addAll(list);
    }

}
