package com.app.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.app.volley.request.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * POST request used when logging is off.
 */
final class RequestHttp$10 extends NormalPostRequest {

    final HashMap headers;
    RequestHttp$10(String url, Response.Listener listener, Response.ErrorListener errorListener, Map params, HashMap headers) {
        super(url, listener, errorListener, params);
        this.headers = headers;
    }

    /**
     * 重写获取请求头部信息封装
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the map given to the constructor, with common headers already merged into it.
        return headers;
    }
}
