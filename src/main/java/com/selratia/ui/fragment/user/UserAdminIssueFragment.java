/*
 * Shows the details of one published activity, identified by the id passed through newInstance,
 * and lets its publisher open related screens. loadData sends the id and the stored token to
 * PUBLISH_DETAIL_URL. It parses the "activity" member of the reply into the activity field and
 * copies that into the views through fillData. The views are looked up in createEmptyView, which
 * therefore has to run before a response is handled. onClick reads the same activity field, so its
 * buttons depend on a successful load having happened first.
 */
package com.selratia.ui.fragment.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.fragment.BaseNetViewFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.selratia.R;
import com.selratia.data.entity.UserPublishActivity;
import com.selratia.ui.activity.movie.WebViewActivity;
import com.selratia.ui.activity.sales.SalesDetailActivity;
import com.selratia.ui.activity.user.UserSponsorActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class UserAdminIssueFragment extends BaseNetViewFragment implements View.OnClickListener {

  /**
   * Read from the arguments in onCreate and sent as the activityId request parameter.
   */
  private String activityId;

  /**
   * Replaced by each successful response and null until the first one; onClick dereferences it.
   */
  UserPublishActivity activity;
  private TextView titleView;
  private TextView timeView;
  private TextView addressView;
  private TextView joinCountView;
  private TextView readCountView;
  private TextView commentCountView;
  private View interactionButton;
  private View againButton;

  PtrClassicFrameLayout ptrLayout;

  public static UserAdminIssueFragment newInstance(String activityId) {
    UserAdminIssueFragment fragment = new UserAdminIssueFragment();
    Bundle bundle = new Bundle();
    // The key written here has to match the one read in onCreate.
    bundle.putString("ACTIVITY_ID", activityId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    // Assumes the fragment was made through newInstance; without arguments, getArguments returns
    // null and this line throws.
    activityId = arguments.getString("ACTIVITY_ID");
  }

  @Override protected void loadData() {
    // Called with this fragment, the same object handed to getJsonWithHeaders below, before each
    // new request is issued.
    cancelRequests(this);

    HashMap<String, String> params = new HashMap<String, String>(2);
    params.put("activityId", activityId);

    HashMap<String, String> headers = new HashMap<String, String>();
    headers.put("token", DiskUser.getString(getActivity(), "token"));

    RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(), this,
        ConstantUrl.PUBLISH_DETAIL_URL,
        headers, params, new Response.Listener<JSONObject>() {
          @Override public void onResponse(JSONObject jo) {
            parseResponse(jo);
          }

          public void parseResponse(JSONObject jo) {
            resetToContent();
            ptrLayout.refreshComplete();

            String json = jo.optString("activity");

            // The parsed object replaces the field as a whole, so onClick always works with the
            // latest reply.
            activity =
                JSONParse.parseObject(json, UserPublishActivity.class);

            fillData(activity);
          }
        }, new BaseErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {
            // Stops the pull animation on failure too, then passes the error to the base listener.
            if (ptrLayout != null) {
              ptrLayout.refreshComplete();
            }
            super.onErrorResponse(error);
          }
        });
  }

  @Override protected View createEmptyView() {
    // Inflated with no parent, so inflate returns this layout's own root view; the lookups below
    // search that view, and it is what gets returned.
    View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_user_issue_detail,
        null);
    interactionButton = layout.findViewById(R.id.btn_interaction);
    interactionButton.setOnClickListener(this);

    layout.findViewById(R.id.btn_look).setOnClickListener(this);
    againButton = layout.findViewById(R.id.btn_again);
    againButton.setOnClickListener(this);

    titleView = (TextView) layout.findViewById(R.id.txt_title);
    timeView = (TextView) layout.findViewById(R.id.txt_time);
    addressView = (TextView) layout.findViewById(R.id.txt_address);
    joinCountView = (TextView) layout.findViewById(R.id.txt_count_join);
    readCountView = (TextView) layout.findViewById(R.id.txt_count_read);
    commentCountView = (TextView) layout.findViewById(R.id.txt_count_comment);

    // Hidden from the start, and fillData never changes its visibility.
    againButton.setVisibility(View.GONE);

    initPtrLayout(layout);
    return layout;
  }

  private void initPtrLayout(View layout) {
    ptrLayout = (PtrClassicFrameLayout) layout.findViewById(R.id.ptr_classic_frameLayout);
    ptrLayout.setLastUpdateTimeRelateObject(this);
    ptrLayout.setPtrHandler(new PtrDefaultHandler() {
      @Override public void onRefreshBegin(PtrFrameLayout frame) {
        loadData();
      }

      @Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The pull layout's first child serves as the content view for the pull-down test, so a
        // pull starts only when that child is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrLayout, ptrLayout.getChildAt(0),
            header);
      }
    });
  }

  private void fillData(UserPublishActivity activity) {
    // Concatenating with "" turns each value into a String before setText, whatever the field's
    // type.
    titleView.setText(activity.title + "");
    timeView.setText(activity.dateRange + "");
    addressView.setText(activity.address + "");

    SpannableStringBuilder span = new SpannableStringBuilder();
    span.append("");
    // start marks where the count begins, so the colour span covers only the number; for a count
    // of 12, the span runs from start to start + 2.
    int start = span.length();
    span.append(activity.count + "");
    // SPAN_EXCLUSIVE_EXCLUSIVE keeps any text later inserted at either edge of the number
    // uncoloured.
    span.setSpan(new ForegroundColorSpan(Color.rgb(0x32, 0x90, 0xe5)), start, span.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    joinCountView.setText(span);

    // A fresh builder is made for each view, so every TextView gets its own spanned text instead
    // of one shared instance.
    span = new SpannableStringBuilder();
    span.append("");
    start = span.length();
    span.append(activity.readCount + "");
    span.setSpan(new ForegroundColorSpan(Color.rgb(0x32, 0x90, 0xe5)), start, span.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    readCountView.setText(span);

    span = new SpannableStringBuilder();
    span.append("");
    start = span.length();
    span.append(activity.commentCount + "");
    span.setSpan(new ForegroundColorSpan(Color.rgb(0x32, 0x90, 0xe5)), start, span.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    commentCountView.setText(span);

    // Hides the interaction button when the URL is null or empty; nothing in this code shows it
    // again.
    if (TextUtils.isEmpty(activity.interactionUrl)) {
      interactionButton.setVisibility(View.GONE);
    }
  }

  @Override public void onClick(View v) {
    Intent intent;
    switch (v.getId()) {
      case R.id.btn_interaction:
        intent = new Intent(getActivity(), WebViewActivity.class);
        // The user id stored on disk is appended as a path segment; for example, a stored id of 42
        // gives interactionUrl + "/42".
        intent.putExtra("WEBURL", activity.interactionUrl + "/"
            + DiskUser.getInt(getContext(), "userId"));
        intent.putExtra("TITLE", "");
        startActivity(intent);
        break;
      case R.id.btn_look:
        //查看
        intent = new Intent(getActivity(), SalesDetailActivity.class);
        // Needs activity to have been set by an earlier load; until then the field is null.
        intent.putExtra("activityId", activity.id);
        startActivity(intent);
        break;
      case R.id.btn_again:
        //重新编辑
        intent = new Intent(getActivity(), UserSponsorActivity.class);
        // Only the type is passed here, unlike the list screen, which also passes the whole item.
        intent.putExtra("TYPE", activity.type);
        startActivity(intent);
        break;
    }
  }
}
