/*
 * Shows the paged comment list of one activity, whose id reaches the fragment through the
 * arguments written by newInstance and read in onCreate. Nothing is requested until
 * setUserVisibleHint first sees the page visible. From then on, loadData asks the server for the
 * page after pageNo, both on first show and when the adapter reports onLoadMore. Each response
 * appends the parsed comments, or replaces them when pageNo is 0, and copies the server's page
 * number back into pageNo. A "com.selratia.event.comment" event on the EventBus resets pageNo and
 * reloads from the first page, and an empty list reveals a button that opens CommentActivity.
 */
package com.selratia.ui.fragment.sales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.adapter.holder.FooterHolder;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DividerGridItemDecoration;
import com.selratia.R;
import com.selratia.data.entity.Comment;
import com.selratia.ui.activity.common.CommentActivity;
import com.selratia.ui.holder.film.CommentHolder;

import de.greenrobot.event.EventBus;
import github.chenupt.dragtoplayout.AttachUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动评论Tab
 *
 */
public class FragmentSalesComment extends BaseNetViewFragment implements BaseHeadFootAdapter.OnLoadMoreListener<Comment>{

    /**
     * True until the first visible hint, so setUserVisibleHint enables loading only once.
     */
    private boolean firstLoad = true;
    /**
     * Gate checked by loadData; while it is false, calls from onLoadMore and from the comment
     * event send nothing.
     */
    private boolean loadRequested = false;
    
    private RecyclerView recyclerView;
    
    /**
     * Inflated from the stubBtn ViewStub the first time the list comes back empty. Later results
     * only toggle its visibility, because a ViewStub can be inflated once only.
     */
    View footerView;
    String activityId;
    /**
     * Last page number returned by the server, 0 before any page arrives or after a refresh event;
     * loadData requests pageNo + 1.
     */
    int pageNo = 0;
    BaseHeadFootAdapter<Comment> adapter;
    
    /**
     * 工厂方法，用于产生Fragment的实例
     * @param activityId 活动ID
     * @return Fragment实例
     */
    public static FragmentSalesComment newInstance(String activityId) {
        FragmentSalesComment fragment = new FragmentSalesComment();
        Bundle bundle = new Bundle();
        // The key must match the one onCreate looks up, or activityId stays null.
        bundle.putString("activityId", activityId);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the default bus stops holding and calling
        // this fragment once it is destroyed.
        EventBus.getDefault().register(this);
        
        Bundle args = getArguments();
        if(args != null) {
            if(args.containsKey("activityId")) 
                activityId = args.getString("activityId");
        }
    }
    
    @Override
    protected void loadData() {
        if(loadRequested) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("activityId", activityId);
            // Example: after page 2 has loaded, pageNo is 2 and the request asks for page "3";
            // after a refresh event pageNo is 0 and page "1" is requested.
            params.put("pageNo", "" + (pageNo + 1));
            RequestHttp.getJsonWithDefaults(getActivity().getApplicationContext(), this, 
                    ConstantUrl.ACTIVITY_COMMENT_LIST_URL, params, 
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            resetToContent();
                            List<Comment> items = parseComments(response);
                            if(items != null) {
                                // pageNo still holds the value from before this response, so 0
                                // means a first load or a refresh, and the old items are dropped
                                // before the new page is added.
                                if(pageNo == 0) adapter.clearItems();
                                adapter.addAll(items);
                                int maxPage = response.optInt("pageCount");
                                // The server's own pageNo and pageCount drive the adapter's
                                // paging, so the next onLoadMore continues from the page actually
                                // returned.
                                pageNo = response.optInt("pageNo");
                                adapter.updatePage(maxPage, pageNo);
                            } else {
                                adapter.updatePage(0, 0);
                            }
                           
                            // Checked against the adapter's whole list, not the latest page, so
                            // the button shows only when no comment has loaded at all.
                            if(adapter.getItems().size() == 0) {
                                if(footerView == null) {
                                    ViewStub stub = (ViewStub) getRootLayout().findViewById(R.id.stubBtn);
                                    footerView = stub.inflate();
                                    
                                    footerView.findViewById(R.id.btn_simpl).setOnClickListener(new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent= new Intent(getActivity(), CommentActivity.class);
                                            intent.putExtra("activityId", activityId);
                                            intent.putExtra("TYPE", 1);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    footerView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(footerView != null)
                                    footerView.setVisibility(View.GONE);
                            }
                        }
                    }, 
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Marks the last adapter position, the footer row, as failed and
                            // redraws only that row. pageNo is left unchanged, so a retry asks for
                            // the same page again.
                            adapter.loadState = BaseHeadFootAdapter.LoadState.ERROR;
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                    });
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstLoad) {
            firstLoad = false;
            // isVisibleToUser is always true in this branch, so this enables loading for good.
            // Before the view exists (the pager may mark a page visible before attaching it),
            // onViewCreated's loadData makes the first load.
            loadRequested = isVisibleToUser;
            if (getView() != null) loadData();
        }
    }
    
    /**
     * Only the event string "com.selratia.event.comment" is handled; other strings are ignored.
     */
    public void onEvent(String event){
        if("com.selratia.event.comment".equals(event)) {
            // pageNo 0 means no page has been recorded since the last reset, so there is nothing
            // to reload and the event is dropped.
            if(pageNo == 0) {
                return;
            }
            
            pageNo = 0;
            loadData();
        }
    }

    
    @Override
    protected View createEmptyView() {
        // With attachToRoot true, inflate returns the root layout itself, so initViews searches
        // the fragment's whole root for the recycler view.
        View rootLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_comment, getRootLayout(), true);
        initViews(rootLayout);
        return rootLayout;
    }
    
    private void initViews(View view) 
    {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The extra layout space makes the manager lay out 50 more pixels beyond the visible area,
        // so rows just off screen are prepared before they scroll in.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity()){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 50;
            }
        };
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        
        // Rows use CommentHolder and the footer uses FooterHolder; the adapter reports load-more
        // requests back to this fragment through onLoadMore.
        adapter = new BaseHeadFootAdapter<Comment>(R.layout.item_film_detail_comment, CommentHolder.class);
        adapter.setFooter(R.layout.recycler_footer, FooterHolder.class);
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posts whatever AttachUtil.isRecyclerViewAttach returns on every scroll step, so
                // a subscriber for that type on the default bus can follow the list's scroll
                // position.
                EventBus.getDefault().post(AttachUtil.isRecyclerViewAttach(recyclerView));
            }
        });
    }
    
    /*
     * (non-Javadoc)
     * @see com.app.base.adapter.BaseHeadFootAdapter.OnLoadMoreListener#onLoadMore(int)
     */
    @Override
    public void onLoadMore(int max) {
        // The max argument is ignored. The next page always comes from pageNo + 1 inside loadData,
        // and nothing loads until loadRequested is set.
        loadData();
    }
    
    private List<Comment> parseComments(JSONObject obj) {
        // A new list is returned in every case, possibly empty, so the caller never receives null
        // from here.
        List<Comment> comments = new ArrayList<Comment>();
        // Entries that are not JSON objects are skipped without notice; missing fields become an
        // empty string or 0 through the opt getters, and a missing list or commenter counts as empty.
        JSONArray jsonCmts = obj.optJSONArray("commentList");
        int size = jsonCmts == null ? 0 : jsonCmts.length();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject jsonCmt = jsonCmts.getJSONObject(i);
                Comment comment = new Comment();
                comment.activityId = jsonCmt.optString("activityId");
                comment.id = jsonCmt.optString("id");
                comment.date = jsonCmt.optLong("createDate");
                comment.comment = jsonCmt.optString("comment");
                JSONObject tmp = jsonCmt.optJSONObject("commenter");
                if (tmp == null) tmp = new JSONObject();
                comment.headImg = tmp.optString("headImg");
                comment.nickName = tmp.optString("nickName");
                comment.userId = tmp.optString("userId");
                comments.add(comment);
            } catch (JSONException e) {}
        }
        return comments;
    }
    
    @Override
    public void onDestroy() {
        // Must stay paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
