/*
 * Lets the user pick interest tags. A JSON list of Interest entries loaded from the "interest"
 * asset is shown eight at a time in fixed text slots, and the tag5 slot moves to the next page.
 * Tapping a slot adds that interest to selectedTags, which a three-column staggered list displays;
 * tapping an entry in the list removes it. onViewsReady, and any later login event, fetches the
 * user's saved tags using the stored token. The save menu posts the selected names joined by
 * commas. createEmptyView must fill interests and bind the slots before showPage or onClick can
 * use them.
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
import com.app.base.app.BaseNetActivity;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.selratia.R;
import com.selratia.data.entity.Interest;
import com.selratia.ui.holder.user.InterestHolder;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTagActivity extends BaseTopBarNetActivity implements View.OnClickListener {
    /**
     * tagView5 never shows a tag; it acts as the next-page control. The other eight views are the
     * slots.
     */
    private TextView tagView1, tagView2, tagView3, tagView4, tagView6, tagView7, tagView8, tagView9, tagView5;
    private List<Interest> interests;
    private int pageStart; //下次显示的开始位置
    /**
     * Always a multiple of 8, because pageStart starts at 0 and only moves by 8 or back to 0.
     * onClick adds a slot offset to it.
     */
    private int lastPageStart; //当前显示页的开始位置
    /**
     * Shows selectedTags; each change to that list is followed by a notify call on this adapter.
     */
    BaseHeadFootAdapter<Interest> tagAdapter;
    //已选择的标签
    List<Interest> selectedTags = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(R.string.user_hobby);
        //注册为订阅者
        EventBus.getDefault().register(this);
    }

    /**
     * 监听登录事件
     */
    public void onEvent(final String event) {
        // EventBus delivers String events here. Only the login event string triggers a reload of
        // the user's tags.
        if ("com.selratia.event.Login".equals(event)) {
            onViewsReady();
        }
    }

    @Override
    protected void onViewsReady() {
        // 用户标签
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleTagsResponse(response);
            }

            public void handleTagsResponse(JSONObject response) {
                // The content view is shown even for a null reply; in that case the selected list
                // stays as it was.
                showContent();
                if (response != null) {
                    parseUserTags(response);
                    tagAdapter.setItems(selectedTags);
                }
            }
        };

        BaseNetActivity.BaseErrorListener errorListener = new BaseNetActivity.BaseErrorListener();
        HashMap<String, String> headers = new HashMap<>(2);
        headers.put("token", DiskUser.getString(UserTagActivity.this, "token"));
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.USER_TAGS_URL, headers, null,
                responseListener, errorListener);
    }

    @Override
    protected View createEmptyView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_tag, getContentContainer(), true);
        //加载兴趣词文件
        interests = loadInterests();
        // 初始化RecyclerView
        initRecyclerView();
        // 绑定视图
        bindTagViews(contentView);
        //显示标签内容
        showPage();
        return contentView;
    }

    /**
     * All nine views share onClick, which maps each view id to an index on the current page.
     */
    private void bindTagViews(View view) {
        tagView1 = (TextView) view.findViewById(R.id.tag1);
        tagView2 = (TextView) view.findViewById(R.id.tag2);
        tagView3 = (TextView) view.findViewById(R.id.tag3);
        tagView4 = (TextView) view.findViewById(R.id.tag4);
        tagView5 = (TextView) view.findViewById(R.id.tag5);
        tagView6 = (TextView) view.findViewById(R.id.tag6);
        tagView7 = (TextView) view.findViewById(R.id.tag7);
        tagView8 = (TextView) view.findViewById(R.id.tag8);
        tagView9 = (TextView) view.findViewById(R.id.tag9);

        tagView1.setOnClickListener(this);
        tagView2.setOnClickListener(this);
        tagView3.setOnClickListener(this);
        tagView4.setOnClickListener(this);
        tagView5.setOnClickListener(this);
        tagView6.setOnClickListener(this);
        tagView7.setOnClickListener(this);
        tagView8.setOnClickListener(this);
        tagView9.setOnClickListener(this);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setVerticalFadingEdgeEnabled(false);
        // Selected tags are laid out vertically in three staggered columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        tagAdapter = new BaseHeadFootAdapter<>(R.layout.interest_tag_text, InterestHolder.class);
        recyclerView.setAdapter(tagAdapter);
        tagAdapter.setOnItemClickListener(new BaseClickRecyclerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped entry is found by its name in selectedTags and removed, and the
                // adapter is told which position disappeared.
                if (selectedTags.size() > 0) {
                    removeTag(selectedTags.get(position).tagName);
                    tagAdapter.notifyItemRemoved(position);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The right-side text item is relabelled with the save string.
        getMenuInflater().inflate(R.menu.menu_right_txt, menu);
        MenuItem menuItem = menu.findItem(R.id.txtMenu);
        menuItem.setTitle(R.string.action_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving only proceeds when getEmptyView(true) returns a view.
        if (getEmptyView(true) != null) {
            //保存爱好
            saveTags();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Names are joined and the trailing comma is cut off. For example, tags "A" and "B" give
     * "A,B,", which becomes "A,B"; with no selection an empty string is sent.
     */
    private void saveTags() {
        showDialog("保存中");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", DiskUser.getString(UserTagActivity.this, "token"));
        HashMap<String, String> params = new HashMap<>();
        params.put("channelId", DiskUser.getString(this, "bd_channelId"));
        params.put("baiduUserId", DiskUser.getString(this, "bd_userId"));
        String tags = "";
        for (Interest interest : selectedTags) {
            tags += interest.tagName + ",";
        }
        if (tags.length() > 0) {
            tags = tags.substring(0, tags.length() - 1);
        }
        params.put("tag", tags);

        // A POST with the token header plus the stored channel ids and the tag string.
        RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.USER_TAG_SET_URL, headers, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleSaveResponse(response);
                    }

                    public void handleSaveResponse(JSONObject response) {
                        dismissDialog();
                        if (response != null) {
                            // The "msg" text inside "result" is shown in a dialog; if "result" is
                            // missing, nothing is shown beyond dismissing the progress dialog.
                            JSONObject result = response.optJSONObject("result");
                            if (result != null) {
                                String msg = result.optString("msg");
                                MaterialDialogsHelp.showMessage(UserTagActivity.this, msg, R.string.dialog_positive_text, 0);
                            }
                        }

                    }
                },
                new BaseErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        super.onErrorResponse(error);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // tag1 to tag4 map to offsets 0 to 3 and tag6 to tag9 to offsets 4 to 7, skipping tag5.
        // For example, with lastPageStart 16, tapping tag7 selects index 21.
        switch (view.getId()) {
            case R.id.tag1:
                selectTag(lastPageStart);
                break;
            case R.id.tag2:
                selectTag(lastPageStart + 1);
                break;
            case R.id.tag3:
                selectTag(lastPageStart + 2);
                break;
            case R.id.tag4:
                selectTag(lastPageStart + 3);
                break;
            case R.id.tag5:
                // 更新显示标签
                showPage();
                break;
            case R.id.tag6:
                selectTag(lastPageStart + 4);
                break;
            case R.id.tag7:
                selectTag(lastPageStart + 5);
                break;
            case R.id.tag8:
                selectTag(lastPageStart + 6);
                break;
            case R.id.tag9:
                selectTag(lastPageStart + 7);
                break;
        }
    }

    /**
     * Indexes past the end of the list are ignored, as are names already selected, so each name
     * appears at most once.
     */
    private void selectTag(int index) {
        // 最后一页可能有空白的标签位
        if (index >= interests.size()) {
            return;
        }
        Interest interest = interests.get(index);
        for (Interest it : selectedTags) {
            if (it.tagName.equals(interest.tagName)) {
                return;
            }
        }
        selectedTags.add(interest);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Only the first entry with a matching name is removed.
     */
    private void removeTag(String tagName) {
        for (int i = 0; i < selectedTags.size(); i++) {
            Interest interest = selectedTags.get(i);
            if (interest.tagName.equals(tagName)) {
                selectedTags.remove(interest);
                break;
            }
        }
    }

    /**
     * Blanks all eight slots, with background colour 0, which is fully transparent. It then fills
     * as many as the page holds and advances the paging state.
     */
    private void showPage() {
        //清空所有标签
        tagView1.setText("");
        tagView1.setBackgroundColor(Color.alpha(0));
        tagView2.setText("");
        tagView2.setBackgroundColor(Color.alpha(0));
        tagView3.setText("");
        tagView3.setBackgroundColor(Color.alpha(0));
        tagView4.setText("");
        tagView4.setBackgroundColor(Color.alpha(0));

        tagView6.setText("");
        tagView6.setBackgroundColor(Color.alpha(0));
        tagView7.setText("");
        tagView7.setBackgroundColor(Color.alpha(0));
        tagView8.setText("");
        tagView8.setBackgroundColor(Color.alpha(0));
        tagView9.setText("");
        tagView9.setBackgroundColor(Color.alpha(0));

        int index = pageStart;
        // Because pageStart is a multiple of 8, index & 7 is the slot number. For example, index
        // 13 gives 5, which is tagView7. Color.parseColor throws if a tagColor cannot be parsed.
        for (; index < pageStart + 8 && index < interests.size(); index++) {
            Interest interest = interests.get(index);
            switch (index & 7) {
                case 0:
                    tagView1.setText(interest.tagName);
                    tagView1.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 1:
                    tagView2.setText(interest.tagName);
                    tagView2.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 2:
                    tagView3.setText(interest.tagName);
                    tagView3.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 3:
                    tagView4.setText(interest.tagName);
                    tagView4.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 4:
                    tagView6.setText(interest.tagName);
                    tagView6.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 5:
                    tagView7.setText(interest.tagName);
                    tagView7.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 6:
                    tagView8.setText(interest.tagName);
                    tagView8.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
                case 7:
                    tagView9.setText(interest.tagName);
                    tagView9.setBackgroundColor(Color.parseColor(interest.tagColor));
                    break;
            }
        }
        lastPageStart = pageStart;
        // The next page wraps to 0 once the list end is reached. With 20 interests the pages start
        // at 0, 8 and 16; the loop stops at 20, so the following page starts at 0 again. An empty
        // list keeps pageStart at 0 and leaves every slot blank.
        pageStart = index >= interests.size() ? 0 : pageStart + 8;
    }

    /**
     * 加载兴趣词文件
     */
    private List<Interest> loadInterests() {
        // If reading the asset throws IOException, this empty list is returned, because the parsed
        // result is only assigned after the whole file has been read.
        List<Interest> interests = new ArrayList<Interest>();
        AssetManager assets = this.getAssets();
        InputStream is = null;
        try {
            is = assets.open("interest");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder json = new StringBuilder();
            String line = "";
            // Lines are joined without separators before the whole text is parsed as a JSON array.
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            interests = JSON.parseArray(json.toString(), Interest.class);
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
        return interests;
    }

    @Override
    protected void onDestroy() {
        //注销注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Expects "userTag" holding a "tag" array of strings. Each string becomes an Interest with
     * only tagName set, entries that cannot be read as strings are skipped, and a missing object
     * or array adds nothing.
     */
    private void parseUserTags(JSONObject response) {
        JSONObject userTag = response.optJSONObject("userTag");
        if (userTag != null) {
            JSONArray tagArray = userTag.optJSONArray("tag");
            int length = tagArray == null ? 0 : tagArray.length();
            for (int i=0; i<length; i++) {
                try {
                    String tag = tagArray.getString(i);
                    Interest it = new Interest();
                    it.tagName = tag;
                    selectedTags.add(it);
                } catch (JSONException e) {}
            }
        }
    }
}
