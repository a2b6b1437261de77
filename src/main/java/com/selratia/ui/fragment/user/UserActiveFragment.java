/*
 * Shows the signed-in user's published activities in a pull-to-refresh list, fetched from
 * PUBLISH_ACTIVITY_URL with the stored token sent as a header. createEmptyView builds the list and
 * the refresh layout. loadData can then run from the base class, from a pull gesture or from an
 * EventBus string event. The loading field is shared by the pull handler and loadData: it is true
 * only while a request started by a pull is pending, and that keeps the full-screen loading view
 * hidden in that case. Tapping a row opens a different screen depending on the row's auditing
 * value.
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
import com.selratia.data.entity.UserPublishActivity;
import com.selratia.ui.activity.user.UserAdminIssueManagerActivity;
import com.selratia.ui.activity.user.UserSponsorActivity;
import com.selratia.ui.holder.user.PublishActiveHolder;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserActiveFragment extends BaseNetViewFragment {

  RecyclerView recyclerView;
  PtrClassicFrameLayout ptrLayout;
  BaseHeadFootAdapter<UserPublishActivity> adapter;
  /**
   * True from the start of a pull refresh until its response or error arrives; loadData reads it
   * to decide whether to show loadingView.
   */
  boolean loading = false;

  @Override public void onCreate(Bundle savedInstanceState) {
    // Paired with unregister in onDestroy; without that pairing, events posted after destruction
    // would still reach this fragment.
    EventBus.getDefault().register(this);
    super.onCreate(savedInstanceState);
  }

  // Reload after an activity was published or the user logged in
  public void onEvent(String event) {
    // Putting the constant first in each equals call means a null event string is simply ignored
    // instead of throwing.
    if ("com.selratia.event.publish.active".equals(event) || "com.selratia.event.Login".equals(event)) {
      loadData();
    }
  }

  @Override protected void loadData() {
    // Skipped when loading is true, so a pull refresh does not also cover the list with the
    // full-screen loading view.
    if (loadingView != null && !loading) {
      loadingView.setVisibility(View.VISIBLE);
      loadingView.bringToFront();
    }

    HashMap<String, String> params = new HashMap<String, String>();
    HashMap<String, String> headers = new HashMap<String, String>(2);
    headers.put("token", DiskUser.getString(getActivity(), "token"));
    RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(), this,
        ConstantUrl.PUBLISH_ACTIVITY_URL, headers, params,
        new Response.Listener<JSONObject>() {
          @Override public void onResponse(JSONObject jo) {
            parseResponse(jo);
          }

          public void parseResponse(JSONObject jo) {
            // Every finished request clears the flag, hides the loading UI and ends the pull
            // animation before the body is parsed, so this cleanup happens even when parsing fails
            // below.
            loading = false;
            dismissDialog();
            switchToContent(false);

            if (loadingView != null) {
              loadingView.setVisibility(View.GONE);
            }
            ptrLayout.refreshComplete();

            List<UserPublishActivity> list;
            try {
              String json = jo.optString("");
              list = JSONParse.parseList(json, UserPublishActivity.class);
            } catch (JSONException e) {
              showMessageView(getRootLayout(), getResources().getString(R.string.error_parser_json));
              return;
            }

            // Null and empty results both show a message and return before setItems, so the
            // previous list is kept rather than cleared.
            if (list == null) {
              showMessageView(getRootLayout(), "");
              return;
            } else if (list.size() == 0) {
              showMessageView(getRootLayout(), "");
              return;
            }
            // Reached only with a non-empty parsed list, which replaces the adapter's rows.
            adapter.setItems(list);
          }
        }, new BaseErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {
            // Mirrors the success cleanup, so neither the flag nor the pull animation stays stuck
            // after a network failure; the base listener then handles the error itself.
            loading = false;
            dismissDialog();
            if (ptrLayout != null) {
              ptrLayout.refreshComplete();
            }
            super.onErrorResponse(error);
          }
        });
  }

  @Override protected View createEmptyView() {
    // With attachToRoot true, inflate returns the root layout rather than the inflated view, so
    // the findViewById calls in the two init methods search the whole root.
    View view = getActivity().getLayoutInflater().inflate(R.layout.common_ptr_recyclerview,
        getRootLayout(), true);

    initRecyclerView(view);
    initPtrLayout(view);

    return view;
  }

  private void initPtrLayout(View view) {
    ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_classic_frameLayout);
    ptrLayout.setLastUpdateTimeRelateObject(this);
    ptrLayout.setPtrHandler(new PtrDefaultHandler() {
      @Override public void onRefreshBegin(PtrFrameLayout frame) {
        // Set before calling loadData so that call keeps the full-screen loading view hidden.
        loading = true;
        loadData();
      }

      @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Allows a pull only when the RecyclerView cannot scroll further up, that is, when it is
        // at its top; the field is read at touch time, after initRecyclerView has set it.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrLayout, recyclerView, header);
      }
    });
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

    adapter = new BaseHeadFootAdapter<UserPublishActivity>(R.layout.item_user_publish_active,
        PublishActiveHolder.class);
    recyclerView.setAdapter(adapter);
    adapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
      @Override public void onItemClick(View view, int position) {
        // position indexes the adapter's item list directly.
        UserPublishActivity data = adapter.getItems().get(position);
        // "3" opens the management screen with the activity id, and "1" opens the sponsor editor
        // with the type and the whole item; any other auditing value, including null, does
        // nothing.
        if ("3".equals(data.auditing)) {
          Intent intent = new Intent(getActivity(), UserAdminIssueManagerActivity.class);
          intent.putExtra("ACTIVITY_ID", data.id);
          startActivity(intent);
        } else if ("1".equals(data.auditing)) {
          Intent intent = new Intent(getActivity(), UserSponsorActivity.class);
          intent.putExtra("TYPE", data.type);
          intent.putExtra("DATA", data);
          startActivity(intent);
        }
      }
    });
  }

  @Override public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
