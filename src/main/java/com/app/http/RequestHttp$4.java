package com.app.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

/**
 * Wraps the GET error listener when logging is on.
 */
final class RequestHttp$4 implements Response.ErrorListener {

    final HashMap params;
    final HashMap headers;
    final String url;
    final Response.ErrorListener errorListener;
    RequestHttp$4(HashMap params,HashMap headers,String url,Response.ErrorListener errorListener){
        this.params=params;
        this.headers=headers;
        this.url=url;
        this.errorListener=errorListener;
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String paramsMsg = RequestHttp.formatParams(params);
        String headerMsg = RequestHttp.formatHeaders(headers);
        // Body bytes are decoded with the platform default charset.
        if (volleyError.networkResponse != null) {
            Logger.d("请求地址:%s\n 请求类型:%s\n 参数: %s\n 头:%s\n%s", url, "GET", paramsMsg, headerMsg,
                    new String(volleyError.networkResponse.data));
        } else {
            // With no network response there is no body, so fixed text is logged in its place.
            Logger.d("请求地址:%s\n请求类型:%s\n%s\n%s", url, "GET", paramsMsg, headerMsg,
                    "error.networkResponse == null ");
        }
        // The error is forwarded after logging. A null listener is allowed.
        if (errorListener != null)
            errorListener.onErrorResponse(volleyError);
    }
}
