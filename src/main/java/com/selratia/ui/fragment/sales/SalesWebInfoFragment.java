/*
 * Renders the HTML description of one activity in a WebView, with images sized to the screen width
 * and the text at 12px. The detail may arrive through setActivityDetail before or after
 * createContentView builds the WebView. Both call renderContent, which acts only once both exist,
 * so whichever call comes second does the rendering. Touches on the WebView post its attach state
 * on EventBus.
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

/**
 * Shows the HTML description of a special activity.
 */
public class SalesWebInfoFragment extends BaseFragment {

    private SpecialActivityDetail activityDetail;
    WebView webView;

    public void setActivityDetail(SpecialActivityDetail activityDetail) {
        this.activityDetail = activityDetail;
        renderContent();
    }

    @Override
    protected View createContentView() {
        webView = new WebView(getActivity());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the WebView still handle the touch; the post only reports
                // the AttachUtil.isWebViewAttach result for it.
                EventBus.getDefault().post(AttachUtil.isWebViewAttach(webView));
                return false;
            }
        });
        renderContent();
        return webView;
    }

    // scales images to the screen width and loads the content
    private void renderContent() {
        if (activityDetail != null && webView != null) {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            StringBuilder sb = new StringBuilder();
            // Empty content loads nothing, so the WebView keeps whatever it showed before.
            if (!TextUtils.isEmpty(activityDetail.content)) {
                // The image width in CSS px is (SystemHelper.getScreenWidth - 20) / density. For example, 1080
                // - 20 = 1060, and 1060 / 3.0 ≈ 353.3px.
                String newContent = activityDetail.content.
                        replaceAll("<img", "<img " + "style = " + "\"" + "width:" + (SystemHelper.getScreenWidth(getActivity()) - 20) / dm.density + "px\"");
                sb.append("<span style=\"font-size:12px !important;\">").append(newContent).append("</span>").append("\n");
                // With a null base URL, relative links and image paths in the content have no page
                // to resolve against.
                webView.loadDataWithBaseURL(null, sb.toString(), "text/html; charset=UTF-8", "UTF-8", null);
            }
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onDestroy() {
        activityDetail = null;
        if (webView != null) {
            // The WebView exists only after createContentView, so it is null if no view was ever
            // built.
            webView.destroy();
        }
        super.onDestroy();
    }
}
