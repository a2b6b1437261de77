package com.app.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

/**
 * Wraps the upload error listener when logging is on.
 */
final class RequestHttp$12 implements Response.ErrorListener {
    final HashMap headers;
    final HashMap params;
    final String url;
    final Response.ErrorListener errorListener;

    RequestHttp$12(HashMap headers,HashMap params,String url,Response.ErrorListener errorListener){
        this.headers=headers;
        this.params=params;
        this.url=url;
        this.errorListener=errorListener;
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String headerMsg = RequestHttp.formatHeaders(headers);
        String param = RequestHttp.formatParams(params);
        // With no network response there is no body, so fixed text is logged in its place.
        if (volleyError.networkResponse != null) {
            // Body bytes are decoded with the platform default charset.
            Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, param,
                    new String(volleyError.networkResponse.data));

        } else {
            Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, param,
                    "error.networkResponse == null ");
        }
        // The error is forwarded after logging. A null listener is allowed.
        if (errorListener != null) {
            errorListener.onErrorResponse(volleyError);
        }
    }
}
