/*
 * Lists films page by page for one status chosen by the type byte: 0 sends status "shown" and any
 * other value sends "not". Type 0 loads through loadData right away. For type 1 the first loadData
 * does nothing, and loading starts when setUserVisibleHint first reports the page as visible. The
 * first request and later pages (onLoadMore to requestMovieList) call the same URL with pageNo+1,
 * and parseMovieList records the server's page and page count in the adapter and appends the
 * films. Only non-zero types get load-more; a failed next page marks the footer as ERROR.
 */
package com.selratia.ui.fragment.film;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.adapter.holder.FooterHolder;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DividerGridItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selratia.R;
import com.selratia.data.entity.MovieList;
import com.selratia.ui.activity.film.FilmDetailActivity;
import com.selratia.ui.holder.film.FilmHolder;
import com.selratia.ui.listener.PauseOnScrollListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FragmentFilm extends BaseNetViewFragment implements BaseHeadFootAdapter.OnLoadMoreListener<MovieList> {

	private static final String FILM_TYPE = "TYPE";
	
	/**
	 * Read from arguments in onCreate; stays 0 if the key is missing.
	 */
	private byte type;
	
	public static FragmentFilm newInstance(byte type) {
		FragmentFilm fragmentFilm = new FragmentFilm();
		Bundle bundle = new Bundle();
		bundle.putByte(FILM_TYPE, type);
		fragmentFilm.setArguments(bundle);
		return fragmentFilm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			if (arguments.containsKey(FILM_TYPE)) {
				type = arguments.getByte(FILM_TYPE);
			}
		}
	}

	@Override
	protected void loadData() {
		// Skips the first call for type 1. setUserVisibleHint clears isFirstLoad before calling
		// loadData, so that call takes the else branch and sends the request.
		if( type == 1 && isFirstLoad){
			
		}else{
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {  
	            @Override
	            public void onResponse(JSONObject response) {
	                // Errors on this first page go to BaseErrorListener from the base class, and
	                // resetToContent runs only on success.
	                resetToContent();
	                parseMovieList(response);
	            }  
	        };  
	        Response.ErrorListener errorListener = new BaseErrorListener();
	        HashMap<String, String> params = new HashMap<>(2);
	        // pageNo starts at 0, so the first request asks for page 1; after a reply with pageNo
	        // 1, the next asks for page 2.
	        params.put("pageNo", (pageNo+1)+"");
	        params.put("status", type == 0 ? "shown" : "not");
			RequestHttp.getJson(getActivity().getApplicationContext(), this,
					ConstantUrl.MOVIE_LIST_URL, params, listener, errorListener);
		}
	}

	@Override
	protected View createEmptyView() {
		View inflate = getActivity().getLayoutInflater().inflate(
				R.layout.common_merge_recyclerview, getRootLayout(), true);
		initRecyclerView(inflate);
		return inflate;
	}
	
	/**
	 * 是否初次显示
	 */
	private boolean isFirstLoad = true;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The flag makes this run once, on the first visible hint. Type 0 has already loaded
		// through loadData, so only other types load here.
		if( isVisibleToUser && isFirstLoad ){
			isFirstLoad = false;
			// 首次可见时才加载 type 不为 0 的列表
			if( type != 0){
				loadData();
			}
		}
	}

	RecyclerView recyclerView;
	BaseHeadFootAdapter<MovieList> adapter;
	private void initRecyclerView(View inflate) {
		recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {  
				// Lays out 50 extra pixels beyond the visible area, so rows just off screen are
				// built before they scroll in.
				return 50;
			}
			
		};
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		DividerGridItemDecoration divider = new DividerGridItemDecoration(getActivity());

		divider.setDividerSize(16, 16);
		recyclerView.addItemDecoration(divider);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		adapter = new BaseHeadFootAdapter<>(R.layout.item_recycler_film, FilmHolder.class);
		adapter.setFooter(R.layout.recycler_footer, FooterHolder.class);
		// Type 0 gets no load-more listener, so it shows only the first page it receives.
		if( type != 0)
			adapter.setOnLoadMoreListener(this);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View v, int pos) {
				// The footer is the last position. A tap on it while the load failed is ignored;
				// other taps use pos directly as the item index because this adapter has no
				// header.
				if(pos == adapter.getItemCount()-1 && adapter.loadState == BaseHeadFootAdapter.LoadState.ERROR){
					// 加载失败的底部项不响应点击
				}else{
					Intent intent = new Intent(getActivity(), FilmDetailActivity.class);
					intent.putExtra("CODE", adapter.getItems().get(pos).code);
					intent.putExtra("TITLE", adapter.getItems().get(pos).name);
					intent.putExtra("STATUS", adapter.getItems().get(pos).status);
					getActivity().startActivity(intent);
				}
			}
		});
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// Takes focus on every touch, and returning false still lets the list handle
					// the touch and scroll.
					recyclerView.requestFocus();
				return false;
			}
		});
	}
	
	private void requestMovieList() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				parseMovieList( response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the footer row is redrawn, so it can show the failed state set on the
				// adapter.
				adapter.loadState = BaseHeadFootAdapter.LoadState.ERROR;
				adapter.notifyItemChanged(adapter.getItemCount()-1);
			}
		};
		HashMap<String, String> params = new HashMap<>();
		params.put("pageNo", (pageNo+1)+"");
		params.put("status", type == 0 ? "shown" : "not");
		RequestHttp.getJson(getActivity().getApplicationContext(), this,
				ConstantUrl.MOVIE_LIST_URL, params, listener, errorListener);
	}


	/**
	 * 当前页
	 */
	private int pageNo;
	
	private void parseMovieList(JSONObject response) {
		//总页数
		int totalPageCount = response.optInt("pageCount");
		// The page number comes from the server. A missing key gives 0 through optInt, so the next
		// request would ask for page 1 again.
		pageNo = response.optInt("pageNo");
		adapter.updatePage(totalPageCount, pageNo);
		List<MovieList> movieList=JSONParse.parseList( response.optString("movieList"), MovieList.class);
		adapter.addAll(movieList);
	}
	
	@Override
	public void onLoadMore(int skip) {
		requestMovieList();
	}

	@Override
	protected void initView() {
		
	}
}
