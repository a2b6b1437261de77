/*
 * Shows a web page named by the launching intent inside an in-app WebView, and posts the stored
 * ticket details to the server when a page finishes at a purchase-completion address. initView
 * reads the address, title and ticket fields from the intent extras, and onContentSet looks up the
 * WebView and progress view. onCreate then configures the WebView and either restores saved state
 * or loads the address. MyWebViewClient keeps link navigation inside the view and checks each
 * finished URL against five completion prefixes. MyWebChromeClient asks the user before granting a
 * page access to location.
 */
package com.selratia.ui.activity.movie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.base.app.BaseTopBarDelayActivity;
import com.app.http.ConstantUrl;
import com.app.http.RequestHttp;
import com.app.utils.DiskUser;
import com.app.view.CircularProgress;
import com.selratia.R;

import java.util.HashMap;

/**
 * 显示web界面
 */
public class WebViewActivity extends BaseTopBarDelayActivity {


    /**
     * Starts as an empty string, but initView replaces it with the WEBURL extra, so it becomes
     * null when that extra is missing and onCreate then takes the toast path.
     */
    private String url = "";
    /**
     * These five prefixes are matched with contains in onPageFinished, so a completion URL with a
     * query string or fragment after the prefix still counts as a match.
     */
    private final static String baiduTicketPaybackUrl = "http://m.dianying.baidu.com/ticket/payback"; // 百度
    private final static String maoyanBuybackUrl = "http://m.maoyan.com/order/buyback"; // 猫眼
    private final static String alipayResultUrl = "https://mclient.alipay.com/h5/cashierPayResultQuery.htm"; // 阿里支付宝
    private final static String dianpingTicketUrl = "http://m.dianping.com/movie/account/myTicket"; // 点评
    private final static String wepiaoCorrectUrl = "http://m.wepiao.com/movie_correct.html"; // wepiao
    private WebView webView;
    private CircularProgress loadingProgress;
    private MyWebChromeClient chromeClient;
    /**
     * 标题
     */
    private String title;

    // 影厅名称
    private String cinemaName;
    // 城市
    private String city;
    // 电影名称
    private String movieName;
    // 选座数量
    private String num;
    // 渠道ID
    private String platform;
    // 票价
    private String price;
    // 放映时间
    private String showTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // title and url come from initView and webView comes from onContentSet, so both must have
        // run before this point or the settings calls below fail on a null view.
        setCenterTitle(title);
        if (url == null) {
            showToast("地址为空");

            // Returning here leaves the WebView unconfigured and blank, and the activity stays
            // open showing only the toast.
            return;
        }

        chromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//把html弄宽一些，适应手机屏幕
        settings.setUseWideViewPort(true);
        // 设置初始化大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // 是否保存密码
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        // JavaScript is turned on so that the page's scripts, including navigator.geolocation and
        // Web Storage enabled below, can run.
        settings.setJavaScriptEnabled(true);
        // enable navigator.geolocation
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        // enable Web Storage: localStorage, sessionStorage
        settings.setDomStorageEnabled(true);

        // 与webview绑定生命周期
        if (savedInstanceState != null) {
            // Restoring the saved state instead of calling loadUrl brings a recreated activity,
            // for example after rotation, back to the page it was showing rather than the start
            // address.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initView() {
        // The launching intent must carry extras; every key read below comes from this bundle.
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("WEBURL");
        // The upper-case key wins when present; otherwise the lower-case one is used, and if
        // neither exists the title is null.
        title = bundle.containsKey("TITLE") ? bundle.getString("TITLE") : bundle.getString("title");

        // Each ticket field is set only when its key exists, so absent ones stay null and are sent
        // as null values by submitTicketInfo.
        if (bundle.containsKey("movieName")) {
            movieName = bundle.getString("movieName");
        }
        if (bundle.containsKey("city")) {
            city = bundle.getString("city");
        }

        if (bundle.containsKey("num")) {
            num = bundle.getString("num");
        }
        if (bundle.containsKey("platform")) {
            platform = bundle.getString("platform");
        }
        if (bundle.containsKey("price")) {
            price = bundle.getString("price");
        }
        if (bundle.containsKey("showTime")) {
            showTime = bundle.getString("showTime");
        }
        if (bundle.containsKey("cinemaName")) {
            cinemaName = bundle.getString("cinemaName");
        }

    }

    @Override
    protected void onContentSet() {
        webView = (WebView) findViewById(R.id.webView);
        loadingProgress = (CircularProgress) findViewById(R.id.circularProgress);
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Pairs with restoreState in onCreate, saving the WebView's history into the same bundle.
        webView.saveState(bundle);
    }


    @Override
    public void onStop() {
        super.onStop();
        webView.stopLoading();// 退出此页面时,停止当前的请求，不会影响下一个页面的加载
    }


    /**
     * Builds a map of the seven ticket fields and a header map holding the stored login token,
     * then posts both as JSON to the user-record endpoint; the two trailing arguments are null and
     * nothing here reads the response.
     */
    private void submitTicketInfo() {

        HashMap<String, String> body = new HashMap<String, String>();
        body.put("cinemaName", cinemaName); //影厅名称
        body    .put("city", city); // 城市
        body.put("movieName", movieName); //movieName
        body.put("num", num); //选座数量
        body.put("platform", platform);// 渠道ID
        body.put("price", price); // 票价
        body.put("showTime", showTime); //放映时间


        HashMap<String, String> headPrams = new HashMap<String, String>();
        // The token is read from local storage under the key token, the same value for every
        // submission from this activity.
        String token = DiskUser.getString(this, "token");
        headPrams.put("token", token);

        RequestHttp.postJson(getApplicationContext(), this, ConstantUrl.USER_RECORD_URL, headPrams, body, null, null);
    }

    private class MyWebChromeClient extends WebChromeClient {
        private Bitmap defaultVideoPoster;

        /**
         * The poster bitmap is decoded on the first call and cached, so later calls return the
         * same Bitmap without decoding again.
         */
        public Bitmap getDefaultVideoPoster() {
            if (defaultVideoPoster == null) {
                defaultVideoPoster = BitmapFactory.decodeResource(WebViewActivity.this.getResources(),
                        R.drawable.default_image);
            }
            return defaultVideoPoster;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            /**
             * 参数1： 接受权限的网站
             * 参数2：是否允许使用地理位置
             * 参数3（false）：不保存该授权，需要每次都请求允许GPS使用
             */

            new AlertDialog.Builder(WebViewActivity.this)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Grants access for this origin only; the callback gets an answer on
                            // every path out of the dialog, whether allow, deny or cancel.
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // A dismissed dialog, such as one closed with the back key, counts as
                            // a refusal, so the page is not left waiting for an answer.
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The check runs on every finished page, so each load of a matching URL, including a
            // reload, posts the ticket details again.
            if (url.contains(dianpingTicketUrl) || url.contains(baiduTicketPaybackUrl)
                    || url.contains(maoyanBuybackUrl) || url.contains(alipayResultUrl)
                    || url.contains(wepiaoCorrectUrl)) { // 购票完成的回调url
                submitTicketInfo();
            }
            // The spinner is hidden after the first finished page, and nothing in this activity
            // makes it visible again for later pages.
            loadingProgress.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true tells the WebView that this client handled the URL, so it does not
            // pass the link to another app.
            return true;
        }
    }

}
