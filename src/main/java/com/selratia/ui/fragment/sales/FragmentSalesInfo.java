/*
 * Shows a SpecialActivityDetail as HTML in a WebView created in code. setDetail and
 * createContentView both call refreshContent, which renders only once both the detail and the
 * WebView exist, so the two may be called in either order. Every touch on the WebView posts the
 * result of AttachUtil.isWebViewAttach on EventBus.
 */
package com.selratia.ui.fragment.sales;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.base.fragment.BaseFragment;
import com.app.utils.SystemHelper;
import com.selratia.data.entity.SpecialActivityDetail;

import de.greenrobot.event.EventBus;

import github.chenupt.dragtoplayout.AttachUtil;

public class FragmentSalesInfo extends BaseFragment{

    WebView webView;
    private SpecialActivityDetail detail;

    public void setDetail(SpecialActivityDetail detail){
        this.detail = detail;
        refreshContent();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected View createContentView() {
        webView = new WebView(getActivity());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EventBus.getDefault().post(AttachUtil.isWebViewAttach(webView));
                // Returning false leaves the touch to the WebView, so it still scrolls normally.
                return false;
            }
        });

        refreshContent();
        return webView;
    }

    private void refreshContent(){

        if (detail != null && webView != null) {

            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            StringBuilder builder = new StringBuilder();
            // Nothing is loaded when content is empty. Each img tag gets a width of (screen width
            // − 20) / density in CSS px; on a 1080-pixel screen at density 3 that is 1060 / 3 ≈
            // 353.3px.
            if (!TextUtils.isEmpty(detail.content)) {
                // 按屏幕宽度(减去边距)缩放图片
                String content = detail.content.replaceAll("<img", "<img style = \"width:" + (SystemHelper.getScreenWidth(getActivity()) - 20) / metrics.density + "px\"");
                builder.append("<p style=\"font-size:15px; color:#000000;\">").append(detail.title).append("").append("<span style=\"font-size:12px !important;\">")
                        .append(content).append("</span>").append("\n");
                // Loaded as UTF-8 HTML with no base URL.
                webView.loadDataWithBaseURL(null, builder.toString(), "text/html; charset=UTF-8", "UTF-8", null);
            }


        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Once detail is cleared, refreshContent does nothing until setDetail is called again.
        detail = null;
        super.onDestroy();
    }
}
