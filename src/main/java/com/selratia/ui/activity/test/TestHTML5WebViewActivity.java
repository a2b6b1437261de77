/*
 * Shows a test page in a WebView with JavaScript, DOM storage, zoom and geolocation switched on,
 * and logs most WebView callbacks. onCreate uses title, url and webView after setContentView, so
 * it depends on the base class having already run initView and onContentSet by then. Navigation
 * stays inside this one view: ordinary links and pop-up windows both load into webView, and the
 * back key walks its history before the activity handles it. A JavaScript object named handler
 * lets page scripts show a toast and a dialog.
 */
package com.selratia.ui.activity.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.app.base.app.BaseTopBarDelayActivity;
import com.app.view.CircularProgress;
import com.selratia.R;
import com.selratia.ui.utils.MaterialDialogsHelp;

public class TestHTML5WebViewActivity extends BaseTopBarDelayActivity
{
    private WebView webView;
    private CircularProgress progressBar;
    /**
     * Address loaded on a fresh start. It starts empty and is assigned in initView.
     */
    private String url = "";
    private String title;

    @Override
    protected void initView()
    {
        url = "https://www.baidu.com/";
        title = "测试";
    }

    @Override
    protected void onContentSet()
    {
        // Both views come from the layout set in onCreate. webView must be found here, because
        // onCreate configures it straight after setContentView.
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (CircularProgress) findViewById(R.id.circularProgress);
    }

    /**
     * Kept as a field so one client instance stays attached to webView. It is created only in the
     * branch where an address exists.
     */
    private MyWebChromeClient webChromeClient;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setCenterTitle(title);
        // When there is no address, the WebView is never configured or loaded, and only a message
        // dialog appears.
        if (url == null)
        {
            MaterialDialogsHelp.showMessage(this, "地址不存在", R.string.dialog_positive_text, 0);
        } else
        {
            webChromeClient = new MyWebChromeClient();
            webView.setWebChromeClient(webChromeClient);
            webView.setWebViewClient(new MyWebViewClient());
            WebSettings webSettings = webView.getSettings();
            // Page scripts can then call handler.show2(text). Only methods marked
            // JavascriptInterface are reachable from the page.
            webView.addJavascriptInterface(new Handler(), "handler");    // 把这个对象映射到js的handler对象上
            //使用WebSettings中的setLayoutAlgorithm()方法和LayoutAlgorithm.NARROW_COLUMNS选项，意思是排版适应屏幕，内容将自动缩放
            //设置布局自动缩放
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // A wide viewport together with overview mode lets the page lay out at its own
            // declared width and then zoom out to fit the screen.
            webSettings.setUseWideViewPort(true);
            //设置支持缩放
            webSettings.setSupportZoom(true);
            //设置自动加载图片
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // From KitKat on, images load together with the page. On older versions they are
                // held back here and switched on in onPageFinished, so text renders before images
                // are fetched.
                webSettings.setLoadsImagesAutomatically(true);
            } else
            {
                webSettings.setLoadsImagesAutomatically(false);
            }
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            //设置可以支持缩放
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLoadWithOverviewMode(true);
            //接受提交表单的数据
            webSettings.setSavePassword(true);
            webSettings.setSaveFormData(true);
            //设置WebView是否支持多窗口
            webSettings.setSupportMultipleWindows(true);
            // JavaScript must be enabled for the handler object and for any page script to run at
            // all.
            webSettings.setJavaScriptEnabled(true);
            //设置缓存模式
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 开启 DOM storage API 功能
            webSettings.setDomStorageEnabled(true);
            // 设置定位的数据库路径
            String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            // The geolocation database sits in the app's private database directory. Each origin's
            // request still goes through onGeolocationPermissionsShowPrompt.
            webSettings.setGeolocationEnabled(true);
            webSettings.setGeolocationDatabasePath(dir);
            // When the activity is recreated, the saved back/forward history is restored instead
            // of loading url again, so the user stays on the page they were viewing.
            if (savedInstanceState != null)
                webView.restoreState(savedInstanceState);
            else
                webView.loadUrl(url);    //加载url必须添加http://的前缀，否则会loading 失败
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate: it writes the WebView's history into the bundle
        // that comes back when the activity is recreated.
        webView.saveState(outState);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Cancels any load still in progress once the activity is hidden. Nothing reloads it on
        // restart, because onCreate does not run again.
        webView.stopLoading();
    }

    //设置回退
    //覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed only while the WebView has history. On the first page the key falls
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {       //表示按返回键 时的操作
            webView.goBack();    //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns new-window requests into loads in the main view, supplies a video poster, hides the
     * spinner at full progress and asks the user about location access.
     */
    private class MyWebChromeClient extends WebChromeClient
    {
        private Bitmap defaultVideoPoster;

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg)
        {
            // The message carries the transport through which a new WebView is handed back. The
            // request completes only when sendToTarget is called.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // a web view cannot host its own popup: the new window gets its own view, whose page opens here
            WebView popup = new WebView(TestHTML5WebViewActivity.this);
            // The popup view is never added to the layout. It only catches the first URL the new
            // window navigates to and loads that URL into webView, replacing the current page.
            popup.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView popupView, String url)
                {
                    webView.loadUrl(url);
                    return true;
                }
            });
            transport.setWebView(popup);
            resultMsg.sendToTarget();
            Log.i("webView", "WebChromeClient --onCreateWindow -- 添加新窗口");
            Toast.makeText(TestHTML5WebViewActivity.this, "添加新窗口", Toast.LENGTH_SHORT).show();
            // Returning true reports that a window was created; false would cancel the pop-up
            // request.
            return true;
        }

        // 设置默认的显示图片
        @Override
        public Bitmap getDefaultVideoPoster()
        {
            // The bitmap is decoded on the first request and reused for every later video.
            if (defaultVideoPoster == null)
            {
                defaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
            }
            return defaultVideoPoster;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Every partial progress report is ignored. The spinner is hidden only when a load
            // reaches 100, and nothing in this activity shows it again.
            if (newProgress == 100)
            {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // the user decides for each origin whether it may read the location
            new AlertDialog.Builder(TestHTML5WebViewActivity.this).setMessage(origin + " 请求获取您的位置")
                    .setCancelable(false)
                    .setPositiveButton("允许", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The third argument, false, means the choice is not retained, so the
                            // same origin is asked again on its next request.
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            callback.invoke(origin, false, false);
                        }
                    }).create().show();
        }
    }

    /**
     * Mostly logs callbacks and defers to the default behaviour. The only changes are keeping link
     * loads in this view and enabling images when a page finishes.
     */
    private class MyWebViewClient extends WebViewClient
    {

        //重写onPageStart()方法，加载 URL开始加载
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Log.i("webView", "WebViewClient --onPageStarted --url =" + url);
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
            Log.i("webView", "WebViewClient --onLoadResource --url = " + url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
        {
            // getAction returns the event's action, not its key code. Values 0 and 1 are
            // KeyEvent.ACTION_DOWN and ACTION_UP. Whatever matches is only logged, and the default
            // decision is returned.
            int keycode = event.getAction();
            if (keycode == 0)
            {
                Log.i("webView", "WebViewClient --shouldOverrideKeyEvent --KeyEvent = 0");
            } else if (keycode == 1)
            {
                Log.i("webView", "WebViewClient --shouldOverrideKeyEvent --KeyEvent = 1");
            } else if (keycode == 4)
            {
                Log.i("webView", "WebViewClient --shouldOverrideKeyEvent --KeyEvent = 4");
            }

            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Log.i("webView", "WebViewClient --onPageFinished --url = " + url);
            Toast.makeText(TestHTML5WebViewActivity.this, "网页加载完成", Toast.LENGTH_SHORT).show();
            // Completes the pre-KitKat setup from onCreate: images held back during loading are
            // fetched once the page has finished. The check makes the setting change only once.
            if (!webView.getSettings().getLoadsImagesAutomatically())
            {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            // Returning the default result lets WebView fetch every resource itself.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Log.i("webView", "WebViewClient --onReceivedError --errorCode = " + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend)
        {
            Log.i("webView", "WebViewClient --onFormResubmission --");
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {
            Log.i("webView", "WebViewClient --doUpdateVisitedHistory --url =" + url);
            super.doUpdateVisitedHistory(view, url, isReload);
        }


        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
        {
            Log.i("webView", "WebViewClient --onReceivedHttpAuthRequest --host =" + host);
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale)
        {
            Log.i("webView", "WebViewClient --onScaleChanged --oldScale = " + oldScale + "--newScale =" + newScale);
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loads each link in this same view. Returning true stops WebView from also handling
            // the URL, so the navigation happens once, through this call.
            view.loadUrl(url);
            Log.i("webView", "WebViewClient --shouldOverrideUrlLoading --url =" + url);
            return true;
        }
    }

    //添加Javascript的时候 @JavascriptInterface 说明了 这个方法可以被javascript调用的 ，否者无法获取 这个函数
    class Handler
    {
        /**
         * Shows a toast and then a dialog whose message is the string the page script passed in.
         */
        @JavascriptInterface
        public void show2(String str)
        {    //在handler中添加的show2()函数，必须添加@JavascriptInterface否则运行报错
            Toast.makeText(TestHTML5WebViewActivity.this, "执行了handler.show方法", Toast.LENGTH_SHORT).show();
            //创建消息对话框
            new AlertDialog.Builder(TestHTML5WebViewActivity.this).setMessage(str).create().show();
        }
    }

}
