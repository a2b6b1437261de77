/*
 * Lists the join records of one activity in a pull-to-refresh list, with each row leading to the
 * joining user's profile screen. The activity id comes from the arguments written by newInstance.
 * It is sent with the stored token to SPECIAL_ACTIVITY_JOIN_RECORD_URL, and the "recordList"
 * member of the reply is parsed into JoinRecord rows for the adapter. createEmptyView creates the
 * RecyclerView, the adapter and the refresh layout that loadData's callbacks and the pull handler
 * then use.
 */
package com.selratia.ui.fragment.user;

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
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.utils.DividerGridItemDecoration;
import com.selratia.R;
import com.selratia.data.entity.JoinRecord;
import com.selratia.ui.activity.user.usercenter.UserCenterActivity;
import com.selratia.ui.holder.user.UserAdminJoin;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserAdminJoinFragment extends BaseNetViewFragment {

  RecyclerView recyclerView;
  PtrClassicFrameLayout ptrLayout;
  /**
   * Shared by the response callback, the pull handler's loadState check and the click listener.
   */
  BaseHeadFootAdapter<JoinRecord> adapter;

  /**
   * Stays null when the fragment has no arguments or no activityId entry; in that case null is put
   * into the request parameters.
   */
  private String activityId;

  public static UserAdminJoinFragment newInstance(String activityId) {
    UserAdminJoinFragment fragment = new UserAdminJoinFragment();
    Bundle bundle = new Bundle();
    bundle.putString("activityId", activityId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle bundle = getArguments();
    // Guards against missing arguments, unlike the detail fragment, so a fragment built without
    // newInstance still starts.
    if (bundle != null && bundle.containsKey("activityId")) {
      activityId = bundle.getString("activityId");
    }
  }

  @Override protected void loadData() {
    // As on the detail screen, called with the same object later passed to getJsonWithHeaders,
    // before each new request.
    cancelRequests(this);

    HashMap<String, String> params = new HashMap<String, String>();
    params.put("activityId", activityId);

    HashMap<String, String> headers = new HashMap<String, String>();
    headers.put("token", DiskUser.getString(getActivity(), "token"));

    RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(), this,
        ConstantUrl.SPECIAL_ACTIVITY_JOIN_RECORD_URL, headers, params,
        new Response.Listener<JSONObject>() {
          @Override public void onResponse(JSONObject jo) {
            parseResponse(jo);
          }

          public void parseResponse(JSONObject jo) {
            List<JoinRecord> data = null;
            try {
              data = JSONParse.parseList(jo.optString("recordList"),
                  JoinRecord.class);
            } catch (JSONException e) {
              // unparsable data is treated like an empty result below
            }

            // resetToContent and refreshComplete run before data is checked, so the screen and the
            // pull animation settle whatever the parse outcome.
            resetToContent();

            ptrLayout.refreshComplete();

            // An empty list is passed to setItems too, so a reload that returns no records clears
            // the rows from an earlier load.
            if (data != null) {
              adapter.setItems(data);
            }

            if (data == null) {
              showEmptyView("");
            } else if (data.size() == 0) {
              showEmptyView("");
            }
          }
        }, new BaseErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {
            // Stops the pull animation on failure before the base listener handles the error.
            if (ptrLayout != null) {
              ptrLayout.refreshComplete();
            }

            super.onErrorResponse(error);
          }
        });
  }

  @Override protected View createEmptyView() {
    // Because attachToRoot is true, inflate returns the root layout, so the lookups in the init
    // methods search the whole root.
    View view =
        getActivity().getLayoutInflater().inflate(R.layout.fragment_sales_tab, getRootLayout(),
            true);

    initRecyclerView(view);
    initPtrLayout(view);

    return view;
  }

  private void initPtrLayout(View view) {
    ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_classic_frameLayout);
    ptrLayout.setLastUpdateTimeRelateObject(this);
    ptrLayout.setPtrHandler(new PtrDefaultHandler() {
      @Override public void onRefreshBegin(PtrFrameLayout frame) {
        loadData();
      }

      @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Refuses a pull while the adapter reports LOADING; otherwise it allows one only when the
        // RecyclerView is at its top.
        return adapter.loadState == BaseHeadFootAdapter.LoadState.LOADING ? false
            : PtrDefaultHandler.checkContentCanBePulledDown(ptrLayout, recyclerView, header);
      }
    });
  }

  final void showEmptyView(String message) {

  }

  private void initRecyclerView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    DividerGridItemDecoration itemDecoration = new DividerGridItemDecoration(getActivity());
    recyclerView.addItemDecoration(itemDecoration);
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    adapter = new BaseHeadFootAdapter<JoinRecord>(R.layout.item_user_join, UserAdminJoin.class);
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
      @Override public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), UserCenterActivity.class);
        // position indexes the adapter's item list, and the tapped record's userId goes to the
        // profile screen as USER_ID.
        intent.putExtra("USER_ID", adapter.getItems().get(position).userId);
        getActivity().startActivity(intent);
      }
    });
  }
}
