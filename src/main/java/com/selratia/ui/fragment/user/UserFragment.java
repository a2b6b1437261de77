/*
 * Shows the signed-in user's profile page. Each time the fragment resumes, it reads the stored
 * login state and profile values through DiskUser and switches which widgets are visible. For a
 * signed-in user it then sends two token-bearing requests, and their callbacks fill in the points
 * figure and the unread-message badge. onCreateView must run first, because it binds every widget
 * field and registers this fragment as the one click listener. onClick then sends each tapped row
 * to its screen, and for rows that need an account a signed-out user goes to UserSignInActivity
 * instead.
 */
package com.selratia.ui.fragment.user;

import android.content.Intent;
import android.os.Bundle;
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
import com.app.utils.ImageLoaderOption;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selratia.R;
import com.selratia.ui.activity.user.AboutUs;
import com.selratia.ui.activity.user.UserAddressListActivity;
import com.selratia.ui.activity.user.InterestActivity;
import com.selratia.ui.activity.user.InterestMovieActivity;
import com.selratia.ui.activity.user.UserSignInActivity;
import com.selratia.ui.activity.user.MessageActivity;
import com.selratia.ui.activity.user.SettingActivity;
import com.selratia.ui.activity.user.UserCinemaActivity;
import com.selratia.ui.activity.user.UserDateActivity;
import com.selratia.ui.activity.user.UserOrderListActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.json.JSONObject;

import java.util.HashMap;

public class UserFragment extends BaseDelayNetFragment implements View.OnClickListener {
    private RoundedImageView headImage;
    private TextView nickNameText;
    private TextView loginButton;
    private ImageView sexImage;
    /**
     * Its text is the points figure written by the loadPoints callback. It is set to white when
     * the view is created.
     */
    RadioButton pointRadio;
    private SegmentedGroup vantagesGroup;
    private TextView modifyInfoText;
    /**
     * Unread-message badge. Only the loadMessageCount callback ever makes it visible, while the
     * signed-out branch of refreshUserInfo hides it.
     */
    TextView msgCountText;

    @Override
    public View createEmptyView() {
        // Inflated with no parent, so layout params on the root of fragment_user are not resolved
        // against a container here.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_user, null);
        return v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every lookup below searches the view returned by the base class, so each id must exist
        // in that hierarchy. A missing id yields null, and the setOnClickListener call that
        // follows would throw.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        headImage = (RoundedImageView) view.findViewById(R.id.userHead);
        headImage.setOnClickListener(this);
        nickNameText = (TextView) view.findViewById(R.id.txtNickName);
        loginButton = (TextView) view.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
        sexImage = (ImageView) view.findViewById(R.id.imgSex);
        pointRadio = (RadioButton) view.findViewById(R.id.raVantages);
        pointRadio.setTextColor(getResources().getColor(R.color.white));
        vantagesGroup = (SegmentedGroup) view.findViewById(R.id.vantages);
        modifyInfoText = (TextView) view.findViewById(R.id.txtModifyInfo);
        headImage = (RoundedImageView) view.findViewById(R.id.userHead);
        modifyInfoText.setOnClickListener(this);
        // The row containers are kept as locals because only their clicks matter and no other
        // method reads them.
        RelativeLayout msgButton = (RelativeLayout) view.findViewById(R.id.btnMsg);
        msgButton.setOnClickListener(this);
        msgCountText = (TextView) view.findViewById(R.id.txtMsg);
        RelativeLayout interestCinema = (RelativeLayout) view.findViewById(R.id.btnInterestCinema);
        interestCinema.setOnClickListener(this);
        RelativeLayout interestMoive = (RelativeLayout) view.findViewById(R.id.btnInterestMovie);
        interestMoive.setOnClickListener(this);
        RelativeLayout interestVoucher = (RelativeLayout) view.findViewById(R.id.btnInterest);
        interestVoucher.setOnClickListener(this);
        RelativeLayout order = (RelativeLayout) view.findViewById(R.id.btnOrder);
        order.setOnClickListener(this);
        RelativeLayout address = (RelativeLayout) view.findViewById(R.id.btnAddres);
        address.setOnClickListener(this);
        RelativeLayout setting = (RelativeLayout) view.findViewById(R.id.btnSetting);
        setting.setOnClickListener(this);
        RelativeLayout about = (RelativeLayout) view.findViewById(R.id.btnAbout);
        about.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Stays null for any id the switch does not handle, and then nothing is launched.
        Intent intent = null;
        switch (v.getId()) {
            // Gated entries share one pattern: a signed-in user goes to the named screen,
            // otherwise the sign-in screen opens. The head image and the edit-info text both lead
            // to UserDateActivity.
            case R.id.userHead:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), UserDateActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            case R.id.txtModifyInfo:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), UserDateActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            // Login, settings and about open without checking the login state.
            case R.id.btnLogin:
                intent = new Intent(getActivity(), UserSignInActivity.class);
                break;
            case R.id.btnInterestCinema:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), UserCinemaActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            case R.id.btnInterestMovie:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), InterestMovieActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            case R.id.btnMsg:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), MessageActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserSignInActivity.class);
                }
                break;
            case R.id.btnInterest:
                if (DiskUser.isLoggedIn(getActivity())) {
                    intent = new Intent(getActivity(), InterestActivity.class);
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
            case R.id.btnSetting:
                intent = new Intent(getActivity(), SettingActivity.class);
                break;
            case R.id.btnAbout:
                intent = new Intent(getActivity(), AboutUs.class);
                break;
        }
        // The activity is started from the host activity, using the intent chosen above.
        if (null != intent) {
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from sign-in, profile editing or logout redraws the
        // page from the current stored state. This happens before the base class's own resume work
        // runs.
        refreshUserInfo();
        super.onResume();
    }

    private void refreshUserInfo() {
        // Each branch rewrites the visibility of the profile widgets, so repeated calls never
        // leave a mix of signed-in and signed-out views. The message badge is the exception: on
        // the signed-in path its visibility is decided later by the network response.
        if (DiskUser.isLoggedIn(getActivity())) {
            loginButton.setVisibility(View.INVISIBLE);
            sexImage.setVisibility(View.VISIBLE);
            vantagesGroup.setVisibility(View.VISIBLE);
            nickNameText.setVisibility(View.VISIBLE);
            modifyInfoText.setVisibility(View.VISIBLE);
            // The head image url is the stored "headImg" value, loaded asynchronously into the
            // rounded image view.
            String imgUrl = DiskUser.getString(getActivity(), "headImg");
            ImageLoader.getInstance().displayImage(imgUrl, headImage, ImageLoaderOption.headOptions);

            String nickName = DiskUser.getString(getActivity(), "nickName");
            nickNameText.setText(nickName);

            String sex = DiskUser.getString(getActivity(), "sex");
            // A stored sex of "1" picks the male sign and "2" the female sign. Any other value,
            // null included, clears the background with resource 0 so an earlier sign does not
            // remain.
            if ("1".equals(sex)) {
                sexImage.setBackgroundResource(R.drawable.male_sign);
            } else if ("2".equals(sex)) {
                sexImage.setBackgroundResource(R.drawable.female_sign);
            } else {
                sexImage.setBackgroundResource(0);
            }
            // Both loads are asynchronous, and the widgets they update keep their previous content
            // until the responses arrive.
            loadPoints();
            loadMessageCount();
        } else {
            // Resets the head to the bundled default so a signed-out page shows no earlier avatar.
            headImage.setImageResource(R.drawable.default_image);
            nickNameText.setVisibility(View.INVISIBLE);
            modifyInfoText.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            msgCountText.setVisibility(View.INVISIBLE);
            sexImage.setVisibility(View.INVISIBLE);
            vantagesGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载积分
     */
    private void loadPoints() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // optInt gives 0 when "point" is missing or not numeric, so such a response
                    // shows "0". For {"point":120} the radio reads "120".
                    int point = response.optInt("point");
                    // Appending to the empty string turns the int into its decimal text.
                    pointRadio.setText(point + "");
                } catch (Exception e) {
                }
            }
        };
        HashMap<String, String> map = new HashMap<>();
        // The stored login token is sent in the map given to RequestHttp, and the server reply
        // depends on it.
        map.put("token", DiskUser.getString(getActivity(), "token"));
        RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(), this, ConstantUrl.POINT_URL, map, null, listener, null);
    }

    private void loadMessageCount() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int msgCount = response.optInt("count");
                    // A zero, negative or missing count (optInt gives 0) removes the badge with
                    // GONE, which also frees its space. For {"count":3} the badge shows "3".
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
        HashMap<String, String> map = new HashMap<>();
        map.put("token", DiskUser.getString(getActivity(), "token"));
        // Same request shape as loadPoints; only the url and the response field read in the
        // callback differ.
        RequestHttp.getJsonWithHeaders(getActivity().getApplicationContext(), this, ConstantUrl.MESSAGE_COUNT_URL, map, null, listener, null);
    }
}
