/*
 * Shows one user's profile page: a header with avatar, nickname, certification badge and counts,
 * above a list of that user's published activities shown as expandable cards. The user id comes
 * from the USER_ID extra, read in initView or again in onNewIntent, which also clears the page and
 * reruns the request. onViewsReady sends a JSON request with that id. Its listener switches from
 * the empty state to content, parses activityList into the adapter and binds the header. The
 * header layout and toolbar are shared by the list's scroll listener and the adapter's
 * expand/collapse listener, which move the header with the list and fade the toolbar background
 * from transparent to opaque.
 */
package com.selratia.ui.activity.user.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.android.volley.Response;
import com.app.base.app.BaseNetActivity;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DipPxUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.UserPublishActivity;
import com.selratia.ui.adpter.ExpandableItemAdapter;
import com.selratia.ui.adpter.MyExpandableItemAdapter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserCenterActivity extends BaseTopBarNetActivity {
    /**
     * Page toolbar found inside the inflated layout and installed as the support action bar by
     * setupTopBar; its background alpha tracks how far the header has scrolled.
     */
    Toolbar topBar;
    /**
     * Header panel scrolled in step with the list; its scrollY is the input for every toolbar
     * alpha computation in this class.
     */
    FrameLayout headerLayout;
    RecyclerView recyclerView;
    MyExpandableItemAdapter adapter;
    /**
     * List parsed from the latest response and handed to the adapter by setItems; null until the
     * first successful parse.
     */
    List<UserPublishActivity> activities;

    private RoundedImageView headImage;
    private TextView nameText;
    private TextView authorText;
    private TextView publishText;
    private TextView ticketText;

    /**
     * Sent as the userId request parameter; null when the intent carries no USER_ID extra.
     */
    private String userId;

    @Override
    protected void initView() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("USER_ID");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        userId = intent.getStringExtra("USER_ID");
        resetStates();
        initToolbar();

        // Skipped when nothing has been parsed yet; the removal of positions 0 to size-1 is
        // reported for the items currently shown before the list is emptied.
        if (activities != null) {
            adapter.notifyItemRangeRemoved(0, activities.size());
            activities.clear();
        }

        // Returns the header to its unscrolled position and the toolbar to fully transparent,
        // matching the state of a freshly opened page.
        headerLayout.scrollTo(0, 0);
        topBar.getBackground().setAlpha(0);
        onViewsReady();
    }

    @Override
    protected void resetStates() {
        super.resetStates();
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void resetContent(boolean isRestore) {
        super.resetContent(isRestore);
        recyclerView.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        setupTopBar(emptyView);
    }

    @Override
    protected void onViewsReady() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleUserCenter(jsonObject);
            }

            // Content is shown and the dialog dismissed before parsing, so even a parse failure
            // ends the loading state; on JSONException it shows the parser error and returns with
            // adapter and header left unbound.
            public void handleUserCenter(JSONObject jsonObject) {
                resetContent(false);
                dismissDialog();
                try {
                    // optString yields an empty string when activityList is missing, and what
                    // parseList makes of that is up to JSONParse.
                    activities = JSONParse.parseList(jsonObject.optString("activityList"), UserPublishActivity.class);
                } catch (JSONException e) {
                    showErrorMessage(R.string.error_parser_json);
                    return;
                }

                adapter.setItems(activities);
                // Bound after the list is parsed so the publish count below uses the new list
                // size.
                bindUserInfo(jsonObject);
            }
        };

        BaseNetActivity.BaseErrorListener errorListener = new BaseNetActivity.BaseErrorListener();

        // Capacity 2 is only a sizing hint; the map holds the single userId entry.
        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("userId", userId);

        HashMap<String, String> headers = new HashMap<String, String>(2);
        RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.USER_CENTER_URL, headers, params, listener, errorListener);
    }

    @Override
    protected View createEmptyView() {
        // With attachToRoot true, inflate returns the content container itself, so the view
        // lookups below search the whole container rather than just the new layout.
        View view = getLayoutInflater().inflate(R.layout.activity_user_center, getContentContainer(), true);
        setupRecyclerView(view);
        setupTopBar(view);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        headImage = (RoundedImageView) view.findViewById(R.id.userHead);
        nameText = (TextView) view.findViewById(R.id.txtUserName);
        authorText = (TextView) view.findViewById(R.id.txtAuthor);
        publishText = (TextView) view.findViewById(R.id.txtPublish);
        ticketText = (TextView) view.findViewById(R.id.txtTicket);
    }

    private void bindUserInfo(JSONObject jsonObject) {
        // Picasso loads headImg asynchronously into the avatar, showing default_image while
        // loading and when loading fails; RGB_565 uses two bytes per pixel and has no alpha
        // channel.
        Picasso.with(this)
                .load(jsonObject.optString("headImg"))
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .config(Bitmap.Config.RGB_565)
                .into(headImage);

        nameText.setText(jsonObject.optString("nickName"));
        // Publish count is the size of the parsed list, or 0 when none was parsed; optInt gives 0
        // when ticketCount is missing.
        publishText.setText((activities == null ? 0 : activities.size()) + " 发布活动");
        ticketText.setText(jsonObject.optInt("ticketCount") + " 购票观影");

        // The badge is shown only for certificate equal to 1; this method does not hide it
        // otherwise, so that case keeps whatever visibility the text view already has.
        if (jsonObject.optInt("certificate") == 1) {
            authorText.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_user_author);
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set
            // explicitly to a 15dp square converted to pixels.
            drawable.setBounds(0, 0, DipPxUtil.dip2px(this, 15), DipPxUtil.dip2px(this, 15));
            authorText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void setupTopBar(View view) {
        // Hides the base class toolbar and puts the page's own toolbar in its place as the action
        // bar, fully transparent and untitled, with the navigation icon acting as back.
        getToolbar().setVisibility(View.GONE);
        topBar = (Toolbar) view.findViewById(R.id.user_conter_topbar);
        setSupportActionBar(topBar);
        topBar.getBackground().setAlpha(0);
        topBar.setTitle("");
        topBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupRecyclerView(View view) {
        headerLayout = (FrameLayout) view.findViewById(R.id.layout_header);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list's own size does not depend on its items, which lets RecyclerView skip measuring
        // itself on item changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MyExpandableItemAdapter(this, recyclerView, R.layout.activity_expandablelistitem_card, R.id.activity_expandablelistitem_card_title, R.id.activity_expandablelistitem_card_content);
        recyclerView.setAdapter(adapter);

        // Banner height in pixels: the header scroll distance over which the toolbar fades from
        // alpha 0 to 255.
        final int imageHeight = getResources().getDimensionPixelSize(R.dimen.user_center_top_banner);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The header moves by the same dy as the list, so both scroll together.
                headerLayout.scrollBy(0, dy);
                // Toolbar becomes opaque as the header scrolls out of view
                int alpha = (int) (headerLayout.getScrollY() * 1.0f / imageHeight * 255.0f);
                // Example: with a 300px banner and scrollY 150, alpha is 150/300*255 = 127;
                // scrollY beyond 300 clamps to 255, and negative scrollY clamps to 0.
                alpha = alpha > 255 ? 255 : alpha;
                alpha = alpha < 0 ? 0 : alpha;

                topBar.getBackground().setAlpha(alpha);
            }
        });

        // State shared across callbacks: onCollapse records the item position, onHeightChanged
        // follows that item's top between calls using lastTop and hasLastTop, and
        // onCollapseAnimationEnd resets both.
        adapter.setExpandCollapseListener(new ExpandableItemAdapter.ExpandCollapseListener() {
            int lastTop;
            boolean hasLastTop = false;
            int expandedPosition = -1;

            @Override
            public void onExpand(int position) {
                // When the item is off screen, findViewByPosition returns null and no arrow is
                // animated.
                View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
                if (itemView != null) {
                    View arrow = itemView.findViewById(R.id.imagArrow);
                    UserCenterActivity.this.rotateArrowDown(arrow);
                }
            }

            @Override
            public void onCollapse(int position) {
                View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
                if (itemView != null) {
                    View arrow = itemView.findViewById(R.id.imagArrow);
                    UserCenterActivity.this.rotateArrowUp(arrow);
                }

                // Remembered so onHeightChanged can follow this item while its card shrinks.
                expandedPosition = position;
                View view = recyclerView.getChildAt(0);
                int viewId = R.id.dynamic_empty_view;
                // When the first visible child is dynamic_empty_view, the header is scrolled to
                // minus that child's top, so a child at top -120 puts the header at scrollY 120
                // and keeps the two aligned.
                if (view.getId() == viewId) {
                    int headerHeight = view.getTop();
                    headerLayout.scrollTo(0, -headerHeight);
                }
            }

            @Override
            public void onHeightChanged(int newHeight) {
                View view = recyclerView.getLayoutManager().findViewByPosition(expandedPosition);
                if (view != null) {
                    // The first height change after a collapse starts only records the item's top
                    // as a baseline to measure later movement against.
                    if (!hasLastTop) {
                        lastTop = view.getTop();
                        hasLastTop = true;
                    } else {
                        int currentTop = view.getTop();
                        int dy = currentTop - lastTop;
                        lastTop = view.getTop();
                        // Only downward movement of the item scrolls the header back: a top going
                        // from 40 to 52 gives dy 12, lowers the header's scrollY by 12, and the
                        // alpha is recomputed as in onScrolled.
                        if (dy > 0) {
                            headerLayout.scrollBy(0, -dy);
                            int alpha = (int) (headerLayout.getScrollY() * 1.0f / imageHeight * 255.0f);
                            alpha = alpha > 255 ? 255 : alpha;
                            alpha = alpha < 0 ? 0 : alpha;

                            topBar.getBackground().setAlpha(alpha);
                        }
                    }
                }
            }

            @Override
            public void onCollapseAnimationEnd() {
                // Clears the baseline and position so the next collapse starts measuring afresh.
                hasLastTop = false;
                expandedPosition = -1;
            }
        });
    }

    /**
     * Rotates to the absolute angle of 90 degrees rather than by 90, so repeated calls end at the
     * same angle; the duration matches the adapter's expand and collapse animation.
     */
    private void rotateArrowUp(View view) {
        view.animate()
                .rotation(90.0f)
                .setDuration(adapter.getAnimationDuration()).start();
    }

    private void rotateArrowDown(View view) {
        view.animate()
                .rotation(-90.0f)
                .setDuration(adapter.getAnimationDuration())
                .start();
    }
}
