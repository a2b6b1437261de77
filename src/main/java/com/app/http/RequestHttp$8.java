package com.app.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

/**
 * Wraps the POST error listener when logging is on.
 */
final class RequestHttp$8 implements Response.ErrorListener {

    final HashMap headers;
    final HashMap params;
    final String url;
    final Response.ErrorListener errorListener;

    RequestHttp$8(HashMap headers,HashMap params,String url,Response.ErrorListener errorListener){
        this.headers=headers;
        this.params=params;
        this.url=url;
        this.errorListener=errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        String headerMsg = RequestHttp.formatHeaders(headers);
        String paramMsg = RequestHttp.formatParams(params);
        // Body bytes are decoded with the platform default charset. With no network response,
        // fixed text is logged in its place.
        if (volleyError.networkResponse != null) {
            Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, paramMsg,
                    new String(volleyError.networkResponse.data));

        } else {
            Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, paramMsg,
                    "error.networkResponse == null ");

        }
        // The error is forwarded after logging. A null listener is allowed.
        if (errorListener != null) {
            errorListener.onErrorResponse(volleyError);
        }
    }
}
