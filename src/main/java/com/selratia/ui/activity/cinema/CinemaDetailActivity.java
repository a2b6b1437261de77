/*
 * Shows one cinema's details: a header with picture, name, rating, follower count, address and
 * phone, above three tabbed pages for screenings, a street page and activities. The cinema id
 * arrives in the launching intent and is sent as "cid" to the cinema info request, whose response
 * fills the header and the collect menu state. The same request reruns on pull to refresh, but
 * only when the drag panel is expanded and the current page's list is at its top. The menu item
 * toggles collection through a second request, and the rating button opens a lazily built dialog
 * that submits a score. EventBus is registered while the activity lives: it receives touch mode
 * switches and a close signal, and it posts collection changes.
 */
package com.selratia.ui.activity.cinema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.app.BaseNetActivity;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.view.PagerSlidingTabStrip;
import com.app.view.properratingbar.ProperRatingBar;
import com.app.view.properratingbar.RatingListener;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.CinemaInfo;
import com.selratia.data.entity.SpecialActivity;
import com.selratia.event.AttentionDetailCinema;
import com.selratia.event.CinimeCompaEvent;
import com.selratia.ui.adpter.CommonViewPageAdapter;
import com.selratia.ui.fragment.cinema.CinemaActiveFragment;
import com.selratia.ui.fragment.cinema.CinemaPlanFragment;
import com.selratia.ui.fragment.cinema.CinemaProdStreetFragment;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.DragTopLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 影城详情
 */
public class CinemaDetailActivity extends BaseTopBarNetActivity implements View.OnClickListener,DragTopLayout.PanelListener{
	String cinemaId;
	String cinemaName;
	PtrClassicFrameLayout refreshLayout;
    DragTopLayout dragLayout;
	private ImageView backdropImage;
	private TextView titleView;
	private TextView attentionView;
	private ProperRatingBar scoreRatingBar;
	private TextView scoreView;
	private ImageView telephoneButton;
	private TextView addressView;
	private PagerSlidingTabStrip tabStrip;
	ViewPager viewPager;
	private View alphaChangeView;
	private MenuItem collectMenuItem;
	/**
	 * Mirrors the server's "isCollect" flag and decides both the menu title and the status sent by
	 * toggleCollect.
	 */
	boolean isCollected;
	private CommonViewPageAdapter pagerAdapter;
	/**
	 * Holds the three pages in tab order; the titles list in initFragments must keep the same
	 * order.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>(2);
	List<SpecialActivity> activities;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate, so the activity is already subscribed while
        // the base class sets up its views.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
        // cinemaId and cinemaName must be set here before initFragments runs, because the plan and
        // street fragments are created with them.
        cinemaId = getIntent().getStringExtra("CID");
		cinemaName = getIntent().getStringExtra("cinemaName");

	}

	@Override
	protected void onViewsReady() {
		// Builds the cinema info request: cid as query parameter, the stored login token as a
		// header.
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("cid", cinemaId);
		HashMap<String,String> heads = new HashMap<String,String>();
		heads.put("token", DiskUser.getString(this,"token"));


		RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.CINEMA_INFO_URL, heads, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// A fastjson parse failure leaves the list null instead of aborting, so
						// the header can still be shown.
						List<SpecialActivity> specials;
						try {
							specials = JSONParse.parseList(response.optString("cinemaActivityList"), SpecialActivity.class);
						} catch (com.alibaba.fastjson.JSONException e) {

							specials = null;
						}
						activities = specials;
						CinemaInfo cinema = null;
						try {

							cinema = JSONParse.parseObject(response.optString("cinema"), CinemaInfo.class);
						} catch (com.alibaba.fastjson.JSONException e) {
						}
						// The name from the intent is replaced only when the cinema object parsed.
						if(cinema!=null)
							cinemaName = cinema.cinemaName;
						// The refresh spinner is stopped here and in the error listener, so a pull
						// to refresh always ends.
						showContent();
						refreshLayout.refreshComplete();
						// optBoolean gives false when the key is missing, so the menu then reads
						// as not collected.
						isCollected = response.optBoolean("isCollect");
						updateCollectMenu();
						showCinemaInfo(cinema);
					}
				}, new BaseNetActivity.BaseErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (refreshLayout != null){
							refreshLayout.refreshComplete();
						}
                        super.onErrorResponse(error);
                    }
                });
	}

	@Override
	protected View createEmptyView() {
		// Inflates the layout into the base class container and hides the base toolbar, since this
		// layout brings its own toolbar.
		View contentView= getLayoutInflater().inflate(R.layout.activity_cinema_detail, getContentContainer(), true);
		getToolbar().setVisibility(View.GONE);
		initViews(contentView);
		initFragments(contentView);
		initRefresh(contentView);
		return contentView;
	}

	private void initRefresh(View contentView) {
		refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.ptr_classic_frameLayout);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh reruns the same request as the first load. Both the success and the
				// error listener call refreshLayout.refreshComplete() afterwards.
				onViewsReady();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				boolean isRefreshTop=false;
				boolean isRecyTop = true;
				// Takes the pager child at the current item index and checks whether its first
				// child is a list that is not scrolled away.
				RelativeLayout page = (RelativeLayout) viewPager.getChildAt(viewPager.getCurrentItem());
				if (page != null && page.getChildCount() != 0){
					if (!(page.getChildAt(0) instanceof RecyclerView))
						isRecyTop = true;
					else {
						RecyclerView recyclerView = (RecyclerView) page.getChildAt(0);
						// For a non-empty list, a first visible row with a negative top means the
						// list is scrolled down; e.g. top -40 gives true and blocks the refresh.
						if (recyclerView != null && recyclerView.getAdapter().getItemCount() != 0) {
							isRecyTop = recyclerView.getLayoutManager().getChildAt(0).getTop() < 0;
						} else
							isRecyTop = true;
					}
				}

				// Refresh needs the drag panel fully expanded; in that state the panel is told
				// that pull to refresh is active.
				isRefreshTop = dragLayout.getState() == DragTopLayout.PanelState.EXPANDED;
				if(isRefreshTop)
					dragLayout.setPtr(true);
				// Allowed only when the panel is expanded and the page holds a non-empty
				// RecyclerView whose first row top is at least 0; an empty list, a non-list page
				// or a missing page leaves isRecyTop true and so blocks it.
				return isRefreshTop && !isRecyTop;
			}
		});
	}

	/**
	 * Any Boolean posted on the default EventBus switches the drag panel's touch mode.
	 */
	public void onEvent(Boolean event) {
		dragLayout.setTouchMode(event);
	}

	/**
	 * A posted CinimeCompaEvent closes this screen.
	 */
	public void onEvent(CinimeCompaEvent event){
		finish();
	}
	private void initViews(View contentView) {
        dragLayout = (DragTopLayout)findViewById(R.id.drag_layout);
		backdropImage = (ImageView) contentView
				.findViewById(R.id.backdrop);
		titleView = (TextView) contentView.findViewById(R.id.txtTitle);
		attentionView = (TextView) contentView
				.findViewById(R.id.txtAttention);
		scoreRatingBar = (ProperRatingBar) contentView
				.findViewById(R.id.ratingScore);
		scoreView = (TextView) contentView
				.findViewById(R.id.txtScore);
		TextView scoreButton = (TextView) contentView
				.findViewById(R.id.btnScore);
		telephoneButton = (ImageView) contentView
				.findViewById(R.id.btnTelephone);
		addressView = (TextView) contentView
				.findViewById(R.id.address);
		tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.indicator_tab);
		viewPager = (ViewPager)contentView.findViewById(R.id.viewpager);
		telephoneButton.setOnClickListener(this);
		scoreButton.setOnClickListener(this);
        alphaChangeView = findViewById(R.id.alpha_change_view);
		// The layout's own toolbar becomes the action bar; its navigation button acts like the
		// back key.
		Toolbar toolbar = (Toolbar)findViewById(R.id.sales_toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle("");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

        // Routes panel sliding to onSliding, which fades alphaChangeView.
        dragLayout.listener(this);
	}

	private void initFragments(View contentView) {
		CinemaPlanFragment planFragment = CinemaPlanFragment.newInstance(cinemaId, cinemaName);
		CinemaProdStreetFragment streetFragment = CinemaProdStreetFragment.newInstance(cinemaId);
		CinemaActiveFragment activeFragment = new CinemaActiveFragment();

		fragments.add(planFragment);
		fragments.add(streetFragment);
		fragments.add(activeFragment);

		// activities is filled by the info response, so at this point it holds whatever the last
		// response left there.
		activeFragment.setActivities(activities);

		viewPager = (ViewPager)contentView.findViewById(R.id.viewpager);
		// A limit equal to the page count (3) keeps every page alive when switching tabs.
		viewPager.setOffscreenPageLimit(fragments.size());
		pagerAdapter = new CommonViewPageAdapter(getSupportFragmentManager());
		pagerAdapter.setFragments(fragments);
		List<String> titles = new ArrayList<String>(4);
		titles.add("影院排片");
		titles.add("影业街");
		titles.add("活动");
		pagerAdapter.setTitles(titles);
		viewPager.setAdapter(pagerAdapter);
		setupTabStrip(viewPager);
	}


	protected void setupTabStrip(ViewPager viewPager) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		tabStrip.setViewPager(viewPager);
		tabStrip.setShouldExpand(true);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setUnderlineColorResource(R.color.transparent);
		// Converts dp and sp to pixels; at density 2, the 2 dp underline becomes 4 px and the 3 dp
		// indicator 6 px, and 14 sp scales with the user's font size.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, dm));
		tabStrip.setIndicatorColor(Color.parseColor("#e6493d"));
		tabStrip.setSelectedTextColor(Color.parseColor("#e6493d"));
		tabStrip.setTabBackground(0);
		tabStrip.setBackgroundColor(this.getResources().getColor(R.color.gray4));
	}

	private void showCinemaInfo(CinemaInfo cinema) {
		// A null cinema leaves the header untouched; a missing picture hides the backdrop instead
		// of showing the placeholder.
		if (cinema != null) {
			if (TextUtils.isEmpty(cinema.pic)) {
				backdropImage.setVisibility(View.GONE);
			} else {
				Picasso.with(this)
						.load(cinema.pic)
						.placeholder(R.drawable.default_image)
						.error(R.drawable.default_image)
						.config(Bitmap.Config.RGB_565).into(backdropImage);
			}
			titleView.setText(cinema.cinemaName);
			scoreRatingBar.setRating(cinema.rate);
			scoreView.setText(cinema.rate + "分");
			attentionView.setText(cinema.follow + "人关注");
			addressView.setText(cinema.address);
			if (!TextUtils.isEmpty(cinema.tel)) {
				// The phone number is kept as the button's tag for onClick; without a number the
				// tag stays null and a click shows a message.
				telephoneButton.setTag(cinema.tel);
			}
		}
	}

	/**
	 * Called from both the response and onCreateOptionsMenu, so whichever happens second sets the
	 * correct title; the null check covers the response arriving before the menu exists.
	 */
	final void updateCollectMenu() {
		if (collectMenuItem != null) {
			collectMenuItem
					.setTitle(isCollected ? R.string.interested_cancel : R.string.interested);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_right_txt, menu);
		collectMenuItem = menu.findItem(R.id.txtMenu);
		updateCollectMenu();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item starts a collect toggle once the base class reports a non-null empty
		// view.
		if(getEmptyView(true)!=null)
			toggleCollect();
		return super.onOptionsItemSelected(item);
	}

	private void toggleCollect() {
		showDialog("收藏影院 ");
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("cid", cinemaId);
		// Sends the target state: "0" when currently collected, "1" when not; e.g. isCollected
		// true sends "0", and success flips the flag to false.
		params.put("status", isCollected?"0":"1");
		HashMap<String,String> heads = new HashMap<String,String>();
		heads.put("token", DiskUser.getString(this,"token"));
		RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.MOVIE_COLLECT_SET_URL, heads, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dismissDialog();
						JSONObject result = response.optJSONObject("result");
						String msg = result.optString("msg");

						// The local flag is flipped on any successful response rather than read
						// back from the server.
						isCollected = !isCollected;


						updateCollectMenu();

                        /*通知影院首页是否收藏*/
                        EventBus.getDefault().post(new AttentionDetailCinema(cinemaId, isCollected));
					}
				}, new BaseNetActivity.BaseErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                        super.onErrorResponse(error);
                    }
                });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnScore:
			// The rating dialog is built once and reused; later clicks only show it again.
			if (scoreDialog == null){
				scoreDialog = new MaterialDialog.Builder(this)
						.title("评分")
						.customView(R.layout.dialog_score, true)
						.positiveText(R.string.dialog_positive_text)
						.negativeText(R.string.dialog_negative_text)
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// Cancel resets the stars and text to 0 so the next opening starts
								// empty.
								scoreDialogRatingBar.setRating(0);
								scoreDialogText.setText("0");
							}
						})
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// Submits the current star value as text, then resets the dialog
								// for the next use.
								rateCinema(scoreDialogRatingBar.getRating() + "");
								scoreDialogText.setText("0");
								scoreDialogRatingBar.setRating(0);
							}
						})
						.build();
				// "##.#" keeps at most one decimal; a rating of 3.5 shows "3.5" and 4.0 shows "4".
				final DecimalFormat format = new DecimalFormat("##.#");
				scoreDialogRatingBar = (ProperRatingBar) scoreDialog.getCustomView().findViewById(R.id.ratingBarClick);
				scoreDialogText = (TextView) scoreDialog.getCustomView().findViewById(R.id.txtScore);
				scoreDialogRatingBar.setListener(new RatingListener() {

					@Override
					public void onRatePicked(ProperRatingBar ratingBar) {
						scoreDialogText.setText(format.format(ratingBar.getRating()));
					}
				});
			}
			scoreDialog.show();
			break;
		case R.id.btnTelephone:
			if (telephoneButton.getTag() == null)
			{
				MaterialDialogsHelp.showMessage(this,"暂无电话号码!",R.string.dialog_positive_text,0);
				break;
			}
			String cPhone = (String) telephoneButton.getTag();
			// Opens the dialer with the number filled in rather than calling directly.
			if (!TextUtils.isEmpty(cPhone)) {
				Intent mIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + cPhone));
				startActivity(mIntent);
			}
			break;
		default:
			break;
		}
	}

    @Override
    public void onPanelStateChanged(DragTopLayout.PanelState panelState) {

    }

	private MaterialDialog scoreDialog;
	ProperRatingBar scoreDialogRatingBar;
	TextView scoreDialogText;

    @Override
    public void onSliding(float v) {
        // Fades the view as the panel slides; a slide value of 0.25 gives alpha 0.75 and 1 hides
        // it.
        alphaChangeView.setAlpha(1 - v);
    }


    @Override
    public void onRefresh() {

    }

	/**
	 * Sends the score with the cinema id as "cinemaInfoId" and shows the server's result message
	 * in a dialog.
	 */
	private void rateCinema(String score) {

		showDialog("");
		HashMap<String,String> params = new HashMap<String,String>(2);
		params.put("cinemaInfoId", cinemaId);
		params.put("rate", score);
		HashMap<String,String> heads = new HashMap<String,String>(2);
		heads.put("token", DiskUser.getString(this,"token"));
		RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.CINEMA_RATING_URL, heads, params,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					dismissDialog();
                    JSONObject result = response.optJSONObject("result");
                        MaterialDialogsHelp.showMessage(CinemaDetailActivity.this,result.optString("msg"),R.string.dialog_positive_text,0);
				}
			}, new BaseNetActivity.BaseErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissDialog();
					super.onErrorResponse(error);
				}
			});
	}

	@Override
	protected void onDestroy() {
        EventBus.getDefault().unregister(this);
		// Dismissing the reused rating dialog keeps it from outliving the activity's window.
		if (scoreDialog != null)
			scoreDialog.dismiss();
		super.onDestroy();
	}
}
