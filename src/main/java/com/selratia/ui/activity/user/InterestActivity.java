/*
 * Lets a logged-in user pick interest tags and save them. The full catalogue is read once from a
 * JSON asset and shown eight at a time on nine fixed TextViews, with tag5 acting as the "next
 * page" button. Tapping a tag appends it to selectedInterests, which a three-column staggered
 * RecyclerView displays; tapping an entry there removes it. The user's existing tags are fetched
 * with the stored token when the views are ready or a login event arrives, and the menu item posts
 * the selection as one comma-separated string. createEmptyView must load the catalogue and bind
 * the tag views before refreshTagButtons runs.
 */
package com.selratia.ui.activity.user;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseClickRecyclerAdapter;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.app.BaseNetViewActivity;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.selratia.R;
import com.selratia.data.entity.Interest;
import com.selratia.ui.holder.user.InterestHolder;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 选择你感兴趣的内容
 */
public class InterestActivity extends BaseTopBarNetActivity implements View.OnClickListener {

    private RecyclerView tagRecyclerView;
    BaseHeadFootAdapter<Interest> tagAdapter;

    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    private TextView tagText4;
    private TextView tagText5;
    private TextView tagText6;
    private TextView tagText7;
    private TextView tagText8;
    private TextView tagText9;

    /**
     * 所有可选的兴趣标签
     */
    private List<Interest> allInterests;
    /**
     * 当前显示页的起始位置
     */
    private int shownOffset;
    /**
     * 下一页的起始位置
     */
    private int pageOffset;
    /**
     * Items added from the catalogue are deduplicated by tagName; tags from parseUserTags are
     * appended without that check.
     */
    List<Interest> selectedInterests = new ArrayList<Interest>();

    @Override protected View createEmptyView() {
        // The layout is attached to the content container (attachToRoot true) so that
        // initRecyclerView's findViewById can find the RecyclerView. The steps below depend on
        // their order, since refreshTagButtons needs both the catalogue and the bound tag views.
        final View topView = getLayoutInflater().inflate(R.layout.activity_interest, getContentContainer(), true);
        allInterests = this.readInterestsFromAssets();
        this.initRecyclerView();
        this.bindTagViews(topView);
        this.refreshTagButtons();
        return topView;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle("兴趣爱好");
        // Registered here and unregistered in onDestroy; String events posted to EventBus reach
        // onEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Only the login tag reacts: it repeats the user-tag request, whose results are appended to
     * selectedInterests.
     */
    public void onEvent(String tag) {
        if ("com.selratia.event.Login".equals(tag)) {
            //login successs
            this.onViewsReady();
        }
    }

    /**
     * Nine views: tag5 pages through the catalogue, and each of the other eight shows one
     * interest.
     */
    private void bindTagViews(View topView) {
        tagText1 = (TextView) topView.findViewById(R.id.tag1);
        tagText2 = (TextView) topView.findViewById(R.id.tag2);
        tagText3 = (TextView) topView.findViewById(R.id.tag3);
        tagText4 = (TextView) topView.findViewById(R.id.tag4);
        tagText5 = (TextView) topView.findViewById(R.id.tag5);
        tagText6 = (TextView) topView.findViewById(R.id.tag6);
        tagText7 = (TextView) topView.findViewById(R.id.tag7);
        tagText8 = (TextView) topView.findViewById(R.id.tag8);
        tagText9 = (TextView) topView.findViewById(R.id.tag9);
        tagText1.setOnClickListener(this);
        tagText2.setOnClickListener(this);
        tagText3.setOnClickListener(this);
        tagText4.setOnClickListener(this);
        tagText5.setOnClickListener(this);
        tagText6.setOnClickListener(this);
        tagText7.setOnClickListener(this);
        tagText8.setOnClickListener(this);
        tagText9.setOnClickListener(this);
    }

    private void initRecyclerView() {
        tagRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tagRecyclerView.setVerticalScrollBarEnabled(false);
        tagRecyclerView.setVerticalFadingEdgeEnabled(false);
        // Three columns, scrolling vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        tagRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        tagRecyclerView.setHasFixedSize(true);
        tagRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tagAdapter = new BaseHeadFootAdapter<Interest>(R.layout.interest_tag_text,
                InterestHolder.class);
        tagRecyclerView.setAdapter(tagAdapter);
        // 点击已选标签时将其移除
        tagAdapter.setOnItemClickListener(
                new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
                    @Override public void onItemClick(View v, int position) {
                        // Guards an empty selection; otherwise position is used directly as an
                        // index into selectedInterests, so the adapter's rows must be in the same
                        // order.
                        if (selectedInterests.size() <= 0) {
                            return;
                        }
                        Interest item = selectedInterests.get(position);
                        // Removes by name rather than by position, then animates the clicked row
                        // away.
                        removeInterestByName(item.tagName);
                        tagAdapter.notifyItemRemoved(position);
                        return;
                    }
                });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_right_txt, menu);
        // 绑定Menu
        MenuItem item = menu.findItem(R.id.txtMenu);
        item.setTitle(R.string.action_save);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The item id isn't checked, so any item selected while logged in triggers a save.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Saving happens only when the user is logged in.
        if (!DiskUser.isLoggedIn(this)) {
            return super.onOptionsItemSelected(item);
        }
        saveInterests();
        return super.onOptionsItemSelected(item);
    }

    /**
     * 保存用户所选兴趣标签到后台
     */
    private void saveInterests() {
        // The progress dialog is dismissed in both the success listener and the error listener.
        showDialog("保存中");
        HashMap<String, String> httpParams = new HashMap<String, String>();
        // The token goes in the first map, which postJson receives separately from the body fields
        // below.
        httpParams.put("token", DiskUser.getString(this, "token"));
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("channelId",
                DiskUser.getString(this, "bd_channelId"));
        bodyParams.put("baiduUserId",
                DiskUser.getString(this, "bd_userId"));
        // Joins names with commas and drops the trailing one: A and B give "A,B," and then "A,B".
        // An empty selection sends an empty string.
        String tags = "";
        for (Interest v : selectedInterests) {
            tags += v.tagName + ",";
        }
        if (tags.length() > 0) {
            tags = tags.substring(0, tags.length() - 1);
        }
        bodyParams.put("tag", tags);
        RequestHttp.postJson(getApplicationContext(), this,
                ConstantUrl.USER_TAG_SET_URL, httpParams, bodyParams,
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject jsonObject) {
                        dismissDialog();
                        if (jsonObject != null) {
                            JSONObject result = jsonObject.optJSONObject("result");
                            if (result != null) {
                                showToast(result.optString("msg"));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError volleyError) {
                dismissDialog();
                // A null networkResponse means no HTTP reply; otherwise the error body is parsed
                // for its msg.
                if (volleyError.networkResponse == null) {
                    showToast("网络异常");
                    return;
                }
                String errInfo = new String(volleyError.networkResponse.data);
                try {
                    JSONObject ex = new JSONObject(errInfo);
                    showToast(ex.optString("msg"));
                } catch (JSONException e) {
                    showToast("解析异常");
                }
            }
        });

    }

    /**
     * Slots map to catalogue indexes shownOffset+0 to +7, skipping tag5, which shows the next page
     * instead; for example, with shownOffset 8, tag6 selects index 12.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tag1:
                selectInterestAt(shownOffset + 0);
                break;
            case R.id.tag2:
                selectInterestAt(shownOffset + 1);
                break;
            case R.id.tag3:
                selectInterestAt(shownOffset + 2);
                break;
            case R.id.tag4:
                selectInterestAt(shownOffset + 3);
                break;
            case R.id.tag5:
                refreshTagButtons();
                break;
            case R.id.tag6:
                selectInterestAt(shownOffset + 4);
                break;
            case R.id.tag7:
                selectInterestAt(shownOffset + 5);
                break;
            case R.id.tag8:
                selectInterestAt(shownOffset + 6);
                break;
            case R.id.tag9:
                selectInterestAt(shownOffset + 7);
                break;
        }
    }

    private void selectInterestAt(int i) {
        // 最后一页未填满时，空白标签没有对应的兴趣
        if (i >= allInterests.size()) {
            return;
        }
        Interest interest = allInterests.get(i);
        // Detect dulplicate
        for (Interest interest1 : selectedInterests) {
            if (interest1.tagName.equals(interest.tagName)) {
                return;
            }
        }
        // The whole list is redrawn after an add.
        this.selectedInterests.add(interest);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Removes only the first entry with that name; breaking right after the removal keeps the
     * shifted list from being walked further.
     */
    final void removeInterestByName(String tagName) {
        for (int i = 0; i < selectedInterests.size(); i++) {
            Interest t = selectedInterests.get(i);
            if (t.tagName.equals(tagName)) {
                selectedInterests.remove(t);
                break;
            }
        }
    }

    private void refreshTagButtons() {
        // All eight interest slots are cleared first so that a short last page leaves the rest
        // blank; tag5 is left untouched.
        tagText1.setText("");
        tagText1.setBackgroundColor(Color.TRANSPARENT);
        tagText2.setText("");
        tagText2.setBackgroundColor(Color.TRANSPARENT);
        tagText3.setText("");
        tagText3.setBackgroundColor(Color.TRANSPARENT);
        tagText4.setText("");
        tagText4.setBackgroundColor(Color.TRANSPARENT);
        tagText6.setText("");
        tagText6.setBackgroundColor(Color.TRANSPARENT);
        tagText7.setText("");
        tagText7.setBackgroundColor(Color.TRANSPARENT);
        tagText8.setText("");
        tagText8.setBackgroundColor(Color.TRANSPARENT);
        tagText9.setText("");
        tagText9.setBackgroundColor(Color.TRANSPARENT);
        int i = pageOffset;
        // pageOffset is only ever 0 or a sum of eights, so i & 7 equals i - pageOffset, the slot
        // within the page.
        for (; i < pageOffset + 8; i++) {
            if (i >= allInterests.size()) {
                break;
            }
            Interest interest = allInterests.get(i);
            switch (i & 7) {
                case 0:
                    tagText1.setText(interest.tagName);
                    // Color.parseColor throws IllegalArgumentException on an unparseable tagColor,
                    // so each catalogue entry needs a valid color string.
                    tagText1.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 1:
                    tagText2.setText(interest.tagName);
                    tagText2.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 2:
                    tagText3.setText(interest.tagName);
                    tagText3.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 3:
                    tagText4.setText(interest.tagName);
                    tagText4.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 4:
                    tagText6.setText(interest.tagName);
                    tagText6.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 5:
                    tagText7.setText(interest.tagName);
                    tagText7.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 6:
                    tagText8.setText(interest.tagName);
                    tagText8.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 7:
                    tagText9.setText(interest.tagName);
                    tagText9.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
            }
        }
        // Records which page is on screen before advancing. With 20 interests, pages start at 0, 8
        // and 16. The third page stops at i = 20, which is not below 20, so pageOffset wraps to 0
        // and the next tap shows the first page again. An empty catalogue leaves every slot blank.
        this.shownOffset = pageOffset;
        if (i < allInterests.size()) {
            pageOffset += 8;
        } else {
            pageOffset = 0;
        }
    }

    /**
     * 从/assets/interest 文件读取所有兴趣标签
     */
    private List<Interest> readInterestsFromAssets() {
        // Returned empty if the asset can't be opened or read, so paging and selection then simply
        // show nothing.
        List<Interest> ret = new ArrayList<Interest>();
        AssetManager am = getAssets();
        InputStream is = null;
        try {
            is = am.open("interest");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are concatenated without newlines, and the whole text is then parsed as one
            // JSON array of Interest.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            ret = JSON.parseArray(builder.toString(), Interest.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    @Override protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override protected void onViewsReady() {
        // Errors go to BaseNetViewActivity's own error listener; only a successful response calls
        // showContent here.
        BaseNetViewActivity.BaseErrorListener listener = new BaseNetViewActivity.BaseErrorListener();
        HashMap<String, String> headers = new HashMap<String, String>(2);
        // get token
        headers.put("token", DiskUser.getString(this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.USER_TAGS_URL,
                headers, null, new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject jsonObject) {
                showContent();
                if (jsonObject != null) {
                    // 解释UserTags
                    parseUserTags(jsonObject);
                    // Handed to the adapter after parseUserTags has appended the server's tags.
                    tagAdapter.setItems(selectedInterests);
                }
            }
        }, listener);
    }

    /**
     * Reads userTag.tag as an array of names, and each becomes an Interest with only tagName set,
     * so these entries carry no tagColor. A missing object or array adds nothing, and an entry
     * that getString rejects is skipped.
     */
    private void parseUserTags(JSONObject jsonObject) {
        JSONObject userObj = jsonObject.optJSONObject("userTag");
        if (userObj != null) {
            JSONArray tags = userObj.optJSONArray("tag");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                try {
                    String tag = tags.getString(i);
                    Interest interest = new Interest();
                    interest.tagName = tag;
                    selectedInterests.add(interest);
                } catch (JSONException e) {
                }
            }
        }
    }
}
