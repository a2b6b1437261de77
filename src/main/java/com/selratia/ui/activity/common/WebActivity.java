/*
 * Shows a web page in a WebView inside the top-bar activity, with the address and title taken from
 * the "WEBURL" and "title" intent extras. initView reads the extras, onContentSet finds the
 * WebView and progress view, and onCreate configures the WebView and loads the address. The
 * progress view hides once a load reports 100 percent.
 */
package com.selratia.ui.activity.common;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.base.app.BaseTopBarDelayActivity;
import com.app.view.CircularProgress;
import com.selratia.R;
import com.selratia.ui.utils.MaterialDialogsHelp;

@Deprecated
public class WebActivity extends BaseTopBarDelayActivity {

    private WebView webView;
    private String url ="";
    private String title;
    CircularProgress progressBar;

    @Override
    protected void initView() {
        // getExtras() is dereferenced directly, so the intent must carry extras. Otherwise this
        // line throws a NullPointerException.
        url = getIntent().getExtras().getString("WEBURL");
        title = getIntent().getExtras().getString("title");


    }

    @Override
    protected void onContentSet() {
        webView = (WebView)findViewById(R.id.webView);
        progressBar = (CircularProgress) findViewById(R.id.circularProgress);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // This relies on title and url having been filled in by initView, and on webView having
        // been found in onContentSet, before this point.
        setCenterTitle(title);
        // Only a missing extra stops here, and a message is shown instead of loading. An empty
        // string still goes on to loadUrl.
        if(url==null){
            MaterialDialogsHelp.showMessage(this, "地址为空!", R.string.dialog_positive_text, 0);
            return;
        }

        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such HTTPS pages stay blank and no
                // prompt is shown.
                handler.cancel();
            }




        };
        webView.setWebViewClient(webViewClient);

        // gb2312 applies only when the page does not declare its own charset.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        //设置支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //设置编码格式
        webView.getSettings().setDefaultTextEncodingName("gb2312");
        //支持缩放
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The progress view is hidden at 100 percent, and nothing here shows it again for
                // later navigations.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(url);



    }

}
