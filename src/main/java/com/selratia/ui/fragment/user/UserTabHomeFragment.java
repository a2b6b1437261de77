/*
 * Profile tab that shows the stored user's head image, nickname, sex sign, certification mark,
 * points and personal counts, and turns taps into navigation to the matching screens. Each
 * onResume calls refreshUserInfo, which first posts an entry request and then fills views from
 * DiskUser values. When a user is logged in, it also requests points and personal counts, and
 * their responses update the views later. onEvent reloads the head image on login or image-upload
 * events and resets it on sign-out. The three last-count fields remember the last number drawn, so
 * the span-building setters rebuild text only when a value changes.
 */
package com.selratia.ui.fragment.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.app.base.fragment.BaseDelayNetFragment;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.selratia.R;
import com.selratia.ui.activity.common.AboutUsActivity;
import com.selratia.ui.activity.common.SettingActivity;
import com.selratia.ui.activity.user.UserActiveManagerActivity;
import com.selratia.ui.activity.user.UserAddressListActivity;
import com.selratia.ui.activity.user.UserFeedbackActivity;
import com.selratia.ui.activity.user.UserInfomationActivity;
import com.selratia.ui.activity.user.UserInterestCinemaActivity;
import com.selratia.ui.activity.user.UserInterestFilmActivity;
import com.selratia.ui.activity.user.UserMessageListActivity;
import com.selratia.ui.activity.user.UserOrderListActivity;
import com.selratia.ui.activity.user.UserSignInActivity;
import com.selratia.ui.activity.user.UserTagActivity;

import de.greenrobot.event.EventBus;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>个人fragment
 */
public class UserTabHomeFragment extends BaseDelayNetFragment implements View.OnClickListener {

    private RoundedImageView headImage;
    private TextView nickNameText;
    private TextView loginButton;
    private ImageView sexIcon;
    /**
     * Holds the points number written by loadPoints.
     */
    RadioButton pointsRadio;
    private SegmentedGroup vantagesGroup;
    private TextView modifyInfoText;
    /**
     * Message badge: hidden when the count is zero or below, otherwise shows the number.
     */
    TextView msgCountText;
    private TextView orderMsgText;
    private TextView cinemaCountText;
    private TextView movieCountText;
    private TextView commentCountText;
    private ImageView authorIcon;
    /**
     * -1 differs from the 0 that refreshUserInfo passes first, so the first call to each setter
     * always draws.
     */
    private int lastCinemaNum = -1;
    private int lastMovieNum = -1;
    private int lastCommentNum = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and removed in onDestroy.
        EventBus.getDefault().register(this);
    }

    public void onEvent(String tag) {
        // Both events reread the stored head image url, so a new upload or a new login shows the
        // current picture.
        if ("com.selratia.event.Login".equals(tag) || "com.selratia.event.upload.image".equals(tag)) {
            String url = DiskUser.getString(getActivity(), "headImg");
            if (!TextUtils.isEmpty(url)) {
                // Memory and network caching are both skipped, so a new image stored at the same
                // url is fetched again instead of a cached copy; RGB_565 uses two bytes per pixel
                // instead of four.
                Picasso.with(getActivity().getApplicationContext()).load(url)
                        .placeholder(R.drawable.default_image).error(R.drawable.default_image)
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(headImage);
            } else {
                // With no stored url, the default image replaces any earlier picture.
                headImage.setImageResource(R.drawable.default_image);
            }
        } else if ("com.selratia.event.signout".equals(tag)) {
            // Sign-out resets only the head image here; the other views are reset on the next
            // refreshUserInfo.
            headImage.setImageResource(R.drawable.default_image);
        }
    }

    @Override
    public View createEmptyView() {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_user, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the root view first, and every lookup below searches that root.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        headImage = (RoundedImageView) rootView.findViewById(R.id.userHead);
        headImage.setOnClickListener(this);
        nickNameText = (TextView) rootView.findViewById(R.id.txtNickName);
        loginButton = (TextView) rootView.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
        sexIcon = (ImageView) rootView.findViewById(R.id.imgSex);
        authorIcon = (ImageView) rootView.findViewById(R.id.imagAuthor);
        pointsRadio = (RadioButton) rootView.findViewById(R.id.raVantages);
        // The points button text is forced to white whatever style the segmented group applies.
        pointsRadio.setTextColor(getResources().getColor(R.color.white));
        vantagesGroup = (SegmentedGroup) rootView.findViewById(R.id.vantages);
        modifyInfoText = (TextView) rootView.findViewById(R.id.txtModifyInfo);
        modifyInfoText.setOnClickListener(this);
        cinemaCountText = (TextView) rootView.findViewById(R.id.btnInterestCinema);
        movieCountText = (TextView) rootView.findViewById(R.id.btnInterestMovie);
        commentCountText = (TextView) rootView.findViewById(R.id.btnComents);
        orderMsgText = (TextView) rootView.findViewById(R.id.txtOrderMsg);
        RelativeLayout btnMsg = (RelativeLayout) rootView.findViewById(R.id.btnMsg);
        btnMsg.setOnClickListener(this);
        msgCountText = (TextView) rootView.findViewById(R.id.txtMsg);
        cinemaCountText.setOnClickListener(this);
        movieCountText.setOnClickListener(this);
        rootView.findViewById(R.id.btnInterest).setOnClickListener(this);
        rootView.findViewById(R.id.btnOrder).setOnClickListener(this);
        rootView.findViewById(R.id.btnAddres).setOnClickListener(this);
        rootView.findViewById(R.id.btnActiviManage).setOnClickListener(this);
        rootView.findViewById(R.id.btnSetting).setOnClickListener(this);
        rootView.findViewById(R.id.btnAbout).setOnClickListener(this);
        rootView.findViewById(R.id.btnFeedback).setOnClickListener(this);

        // The first load skips only the memory cache, while onEvent also skips the network cache.
        String url = DiskUser.getString(getActivity(), "headImg");
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getActivity()).load(url).placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(headImage);
        } else {
            headImage.setImageResource(R.drawable.default_image);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // intent stays null for any id not listed, so a click on an unknown view starts nothing.
        Intent intent = null;
        switch (v.getId()) {
            // The head image and the modify-info text share one case and open the information
            // screen, or sign-in when no user is logged in.
            case R.id.userHead:
            case R.id.txtModifyInfo:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), UserInfomationActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            // The login button always opens sign-in, without checking login state.
            case R.id.btnLogin:
                intent = new Intent(getActivity(), UserSignInActivity.class);
                break;
            // Each login-gated button sends a logged-out user to sign-in instead of its own
            // screen.
            case R.id.btnInterestCinema:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), UserInterestCinemaActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            case R.id.btnInterestMovie:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), UserInterestFilmActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            case R.id.btnMsg:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), UserMessageListActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            case R.id.btnInterest:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), UserTagActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            case R.id.btnActiviManage:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), UserActiveManagerActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            case R.id.btnOrder:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), UserOrderListActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            case R.id.btnAddres:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), UserAddressListActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            // Settings, about and feedback open without any login check.
            case R.id.btnSetting:
                intent = new Intent(getActivity(), SettingActivity.class);
                break;
            case R.id.btnAbout:
                intent = new Intent(getActivity(), AboutUsActivity.class);
                break;
            case R.id.btnFeedback:
                intent = new Intent(getActivity(), UserFeedbackActivity.class);
                break;
        }
        if (null != intent) {
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        // Views are refreshed before super.onResume, so each return to this tab redraws from the
        // stored values.
        refreshUserInfo();
        super.onResume();
    }

    private void refreshUserInfo() {
        // The entry request is sent on every refresh, logged in or not, and nothing reads its
        // response.
        postEntry();

        if (DiskUser.isLoggedIn(getActivity())) {
            loginButton.setVisibility(View.INVISIBLE);
            sexIcon.setVisibility(View.VISIBLE);
            vantagesGroup.setVisibility(View.VISIBLE);
            nickNameText.setVisibility(View.VISIBLE);
            modifyInfoText.setVisibility(View.VISIBLE);
            // A value of 0 hides the certification mark and 1 shows it; any other value leaves its
            // visibility as it was.
            int certificate = DiskUser.getInt(getActivity(), "certificate");
            if (0 == certificate) {
                authorIcon.setVisibility(View.GONE);
            } else if (1 == certificate) {
                authorIcon.setVisibility(View.VISIBLE);
            }
            String nickName = DiskUser.getString(getActivity(), "nickName");
            nickNameText.setText(nickName);

            String sex = DiskUser.getString(getActivity(), "");
            // A stored "1" picks the male sign, "2" the female sign, and anything else clears the
            // background with resource 0.
            if ("1".equals(sex)) {
                sexIcon.setBackgroundResource(R.drawable.male_sign);
            } else if ("2".equals(sex)) {
                sexIcon.setBackgroundResource(R.drawable.female_sign);
            } else {
                sexIcon.setBackgroundResource(0);
            }
            loadPoints();
            // Counts are reset to 0 before the personal-data request, so numbers from an earlier
            // user do not stay on screen while it runs. For example, a cinema count of 5 is
            // redrawn as 0 and then as the new value when it arrives; if that value is also 0, the
            // cached 0 skips the redraw.
            setCinemaCount(0);
            setMovieCount(0);
            setCommentCount(0);
            setMessageCount(0);
            setOrderCount(0);
            loadPersonalData();
        } else {
            // Logged out: user-only views are hidden, the head image resets and every count drops
            // to 0.
            headImage.setImageResource(R.drawable.default_image);
            nickNameText.setVisibility(View.INVISIBLE);
            modifyInfoText.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            msgCountText.setVisibility(View.INVISIBLE);
            sexIcon.setVisibility(View.INVISIBLE);
            vantagesGroup.setVisibility(View.INVISIBLE);
            authorIcon.setVisibility(View.GONE);

            setCinemaCount(0);
            setMovieCount(0);
            setCommentCount(0);
            setMessageCount(0);
            setOrderCount(0);
        }
    }

    private void postEntry() {
        HashMap<String, String> keys = new HashMap<>(2);
        keys.put("baiduUserId", DiskUser.getString(getActivity(), ""));
        keys.put("channelId", DiskUser.getString(getActivity(), "bd_channelId"));

        HashMap<String, String> headers = new HashMap<>(2);
        headers.put("token", DiskUser.getString(getActivity(), "token"));

        // Null listeners mean neither the response nor an error is handled here.
        RequestHttp.postJson(getActivity(), this, ConstantUrl.ENTRY_URL, headers, keys, null, null);
    }

    private void loadPoints() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // optInt yields 0 when the key is missing, so a reply without points shows 0.
                    int points = response.optInt("point");
                    pointsRadio.setText(points + "");
                } catch (Exception e) {
                }
            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", DiskUser.getString(getActivity(), "token"));

        RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(), this, ConstantUrl.POINT_URL
                , headers, null, listener, null);
    }

    @Deprecated
    private void loadMessageCount() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int msgCount = response.optInt("count");
                    if (msgCount <= 0) {
                        msgCountText.setVisibility(View.GONE);
                    } else {
                        msgCountText.setVisibility(View.VISIBLE);
                        msgCountText.setText(msgCount + "");
                    }
                } catch (Exception e) {
                }
            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", DiskUser.getString(getActivity(), "token"));

        RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(), this, ConstantUrl.MESSAGE_COUNT_URL
                , headers, null, listener, null);

    }

    /**
     * Rebuilds only when the value changes. With a last value of -1, a call with 3 stores 3 and
     * draws "3" in black at 1.5 times the text size; a second call with 3 returns before any work.
     */
    private void setCinemaCount(int cinemaNum) {
        if (lastCinemaNum != cinemaNum) {
            lastCinemaNum = cinemaNum;
        } else {
            return;
        }
        // Both spans cover the whole number, from index 0 to its length.
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(cinemaNum + "");
        sBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0,
                sBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        sBuilder.setSpan(new RelativeSizeSpan(1.5f), 0, sBuilder.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        sBuilder.append("");
        cinemaCountText.setText(sBuilder);
    }

    /**
     * Same change check and span formatting as setCinemaCount, using its own last value and text
     * view.
     */
    final void setMovieCount(int movieNum) {
        if (lastMovieNum != movieNum) {
            lastMovieNum = movieNum;
        } else {
            return;
        }
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(movieNum + "");
        sBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0,
                sBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        sBuilder.setSpan(new RelativeSizeSpan(1.5f), 0, sBuilder.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        sBuilder.append("");
        movieCountText.setText(sBuilder);
    }

    /**
     * Same pattern again, caching the comment count separately.
     */
    final void setCommentCount(int commentNum) {
        if (lastCommentNum != commentNum) {
            lastCommentNum = commentNum;
        } else {
            return;
        }
        SpannableStringBuilder sBuilder = new SpannableStringBuilder(commentNum + "");
        sBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0,
                sBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        sBuilder.setSpan(new RelativeSizeSpan(1.5f), 0, sBuilder.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        sBuilder.append("");
        commentCountText.setText(sBuilder);
    }

    /**
     * Nothing is cached here, so the badge is recomputed on every call; counts of zero or below
     * hide it.
     */
    final void setMessageCount(int msgCount) {
        if (msgCount <= 0) {
            msgCountText.setVisibility(View.GONE);
        } else {
            msgCountText.setVisibility(View.VISIBLE);
            msgCountText.setText(msgCount + "");
        }
    }

    /**
     * The order badge follows the same rule as the message badge.
     */
    final void setOrderCount(int orderCount) {
        if (orderCount <= 0) {
            orderMsgText.setVisibility(View.GONE);
        } else {
            orderMsgText.setVisibility(View.VISIBLE);
            orderMsgText.setText(orderCount + "");
        }
    }

    private void loadPersonalData() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If personalResult is missing, every count stays 0 and the views are cleared to
                // zero; each missing key inside it also falls back to 0.
                JSONObject jsonObject = response.optJSONObject("personalResult");
                int cinemaNum = 0;
                int movieNum = 0;
                int commentNum = 0;
                int messageNum = 0;
                int orderCount = 0;
                if (null != jsonObject) {
                    cinemaNum = jsonObject.optInt("cinemaNum", 0);
                    movieNum = jsonObject.optInt("movieNum", 0);
                    commentNum = jsonObject.optInt("commentNum", 0);
                    messageNum = jsonObject.optInt("messageNum", 0);
                    // The order badge shows the unpaid order count from this reply.
                    orderCount = jsonObject.optInt("unPaidOrderNum", 0);
                }

                // The first three setters skip redrawing when the number equals the one already
                // shown.
                setCinemaCount(cinemaNum);
                setMovieCount(movieNum);
                setCommentCount(commentNum);
                setMessageCount(messageNum);
                setOrderCount(orderCount);
            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put("token", DiskUser.getString(getActivity(), "token"));

        RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(), this, ConstantUrl.PERSONAL_DATA_URL
                , headers, null, listener, null);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches views of a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
