package com.selratia.ui.activity.film;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.base.adapter.BaseHeadFootAdapter;
import com.app.base.adapter.holder.FooterHolder;
import com.app.base.app.BaseTopBarNetActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.jsonparse.JSONParse;
import com.app.utils.DiskUser;
import com.app.utils.DividerGridItemDecoration;
import com.app.view.properratingbar.ProperRatingBar;
import com.app.view.properratingbar.RatingListener;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.data.entity.AbsFilm;
import com.selratia.data.entity.Comment;
import com.selratia.data.entity.FilmDetailEntity;
import com.selratia.ui.activity.common.CommentActivity;
import com.selratia.ui.holder.film.CommentHolder;
import com.selratia.ui.holder.film.FilmDetailHeaderHolder;
import com.selratia.ui.utils.MaterialDialogsHelp;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * 影片详情：头部为影片信息(FilmDetailHeaderHolder)，下面是分页的评论；可评分、关注、写评论
 */
public class FilmDetailActivity extends BaseTopBarNetActivity implements View.OnClickListener,
		FilmDetailHeaderHolder.FilmHeaderClickListener, BaseHeadFootAdapter.OnLoadMoreListener<Comment> {
	String filmCode;
	String filmName;
	String filmStatus;
	FilmDetailEntity film;
	BaseHeadFootAdapter<Comment> adapter;
	/** 服务器返回的最后一页页码，0 表示还没有评论页 */
	private int pageNo;
	private MenuItem collectMenuItem;
	boolean isCollected;
	private MaterialDialog scoreDialog;
	ProperRatingBar scoreDialogRatingBar;
	TextView scoreDialogText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		filmCode = getIntent().getStringExtra("CODE");
		filmName = getIntent().getStringExtra("TITLE");
		filmStatus = getIntent().getStringExtra("STATUS");
	}

	@Override
	protected void onViewsReady() {
		setCenterTitle(filmName);
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("code", filmCode);
		HashMap<String, String> heads = new HashMap<String, String>(1);
		heads.put("token", DiskUser.getString(this, "token"));
		RequestHttp.getJsonWithHeaders(getApplicationContext(), this, ConstantUrl.MOVIE_DETAIL_URL, heads, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							film = JSONParse.parseObject(response.optString("movie"), FilmDetailEntity.class);
						} catch (com.alibaba.fastjson.JSONException e) {
							film = null;
						}
						if (film == null) {
							showErrorMessage(R.string.error_parser_json);
							return;
						}
						isCollected = film.isCollect;
						updateCollectMenu();
						// 影片信息到了再取第一页评论，两者都到后才显示内容
						pageNo = 0;
						loadComments();
					}
				}, new BaseErrorListener());
	}

	@Override
	protected View createEmptyView() {
		View contentView = getLayoutInflater().inflate(R.layout.activity_film_detail, getContentContainer(), false);
		RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
		adapter = new BaseHeadFootAdapter<Comment>(R.layout.item_film_detail_comment, CommentHolder.class);
		adapter.setHeader(R.layout.item_film_detail_header, FilmDetailHeaderHolder.class);
		adapter.setFooter(R.layout.recycler_footer, FooterHolder.class);
		adapter.setOnLoadMoreListener(this);
		// 头部从 footerData 取影片
		adapter.setFooterData(film);
		recyclerView.setAdapter(adapter);
		View scoreButton = contentView.findViewById(R.id.btnScore);
		// 未上映的影片不能评分
		scoreButton.setVisibility(AbsFilm.STATUS_NOT.equals(filmStatus) ? View.GONE : View.VISIBLE);
		scoreButton.setOnClickListener(this);
		contentView.findViewById(R.id.btnComment).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onLoadMore(int pageIndex) {
		loadComments();
	}

	private void loadComments() {
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("code", filmCode);
		params.put("pageNo", (pageNo + 1) + "");
		RequestHttp.getJson(getApplicationContext(), this, ConstantUrl.MOVIE_COMMENT_LIST_URL, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						List<Comment> comments = null;
						try {
							comments = JSONParse.parseList(response.optString("commentList"), Comment.class);
						} catch (com.alibaba.fastjson.JSONException e) {
						}
						if (adapter == null) {
							showContent();
						}
						pageNo = response.optInt("pageNo");
						adapter.updatePage(response.optInt("pageCount"), pageNo);
						// 第一页替换列表(首次或写评论后)，之后的页追加
						if (pageNo <= 1) {
							adapter.setItems(comments);
						} else {
							adapter.addAll(comments);
						}
					}
				}, new BaseErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (adapter == null) {
							super.onErrorResponse(error);
							return;
						}
						adapter.loadState = BaseHeadFootAdapter.LoadState.ERROR;
						adapter.notifyItemChanged(adapter.getItemCount() - 1);
					}
				});
	}

	/**
	 * 评论写好后(CommentActivity)重新取第一页
	 */
	public void onEvent(String event) {
		if ("com.selratia.event.comment".equals(event) && adapter != null) {
			pageNo = 0;
			loadComments();
		}
	}

	final void updateCollectMenu() {
		if (collectMenuItem != null) {
			collectMenuItem.setTitle(isCollected ? R.string.interested_cancel : R.string.interested);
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
		if (item.getItemId() == R.id.txtMenu && getEmptyView(true) != null)
			toggleCollect();
		return super.onOptionsItemSelected(item);
	}

	private void toggleCollect() {
		showDialog(getString(isCollected ? R.string.cinema_un_intrerst : R.string.cinema_intrerst));
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("code", filmCode);
		params.put("status", isCollected ? "0" : "1");
		HashMap<String, String> heads = new HashMap<String, String>(1);
		heads.put("token", DiskUser.getString(this, "token"));
		RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.MOVIE_COLLECT_SET_URL, heads, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dismissDialog();
						isCollected = !isCollected;
						updateCollectMenu();
					}
				}, new BaseErrorListener() {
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
				if (scoreDialog == null) {
					scoreDialog = new MaterialDialog.Builder(this)
							.title(R.string.cinema_score)
							.customView(R.layout.dialog_score, true)
							.positiveText(R.string.dialog_positive_text)
							.negativeText(R.string.dialog_negative_text)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									rateFilm(scoreDialogRatingBar.getRating() + "");
								}
							})
							.build();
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
			case R.id.btnComment:
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("TYPE", CommentActivity.TYPE_MOVIE);
				intent.putExtra("CODE", filmCode);
				intent.putExtra("NAME", filmName);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void rateFilm(String score) {
		showDialog("");
		HashMap<String, String> params = new HashMap<String, String>(2);
		params.put("code", filmCode);
		params.put("rate", score);
		HashMap<String, String> heads = new HashMap<String, String>(1);
		heads.put("token", DiskUser.getString(this, "token"));
		RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.MOVIE_RATING_URL, heads, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dismissDialog();
						MaterialDialogsHelp.showMessage(FilmDetailActivity.this, response.optJSONObject("result").optString("msg"),
								R.string.dialog_positive_text, 0);
					}
				}, new BaseErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						super.onErrorResponse(error);
					}
				});
	}

	/**
	 * 点击剧照：全屏查看，可缩放
	 */
	@Override
	public void onHeaderItemClick(View view, int position, RecyclerView recyclerView, String[] pics) {
		PhotoView photoView = new PhotoView(this);
		Picasso.with(this).load(pics[position]).placeholder(R.drawable.default_image)
				.error(R.drawable.default_image).into(photoView);
		Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(photoView);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (scoreDialog != null)
			scoreDialog.dismiss();
		super.onDestroy();
	}
}
