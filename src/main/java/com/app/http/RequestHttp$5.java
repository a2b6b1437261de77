package com.app.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * GET request used when logging is on. Its listeners are the RequestHttp$3 and RequestHttp$4
 * wrappers.
 */
final class RequestHttp$5 extends JsonObjectRequest {

    final HashMap headers;

    RequestHttp$5(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, HashMap headers) {
        super(method, url, listener, errorListener);
        this.headers=headers;
    }

    /**
     * 重写获取请求头部信息封装
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
       // Returns the map given to the constructor, with common headers already merged.
       return headers;
    }
}
