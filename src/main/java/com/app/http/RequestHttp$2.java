package com.app.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 图片加载失败时不做处理
 */
final class RequestHttp$2 implements Response.ErrorListener {
    /**
     * Image load failures stop here, and nothing is reported to the caller.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
