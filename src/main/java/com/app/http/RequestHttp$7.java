package com.app.http;

import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Wraps the POST success listener when logging is on.
 */
final class RequestHttp$7 implements Response.Listener<JSONObject> {

    final HashMap headers;
    final HashMap params;
    final String url;
    final Response.Listener listener;

    RequestHttp$7(HashMap headers,HashMap params,String url,Response.Listener listener){
        this.headers=headers;
        this.params=params;
        this.url=url;
        this.listener=listener;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        handlePostResponse(jsonObject);
    }

    /**
     * Logs the URL, the fixed type "POST", headers, params and the response, then forwards it. A
     * null listener ends after logging.
     */
    public void handlePostResponse(JSONObject jsonObject) {
        String headerMsg = RequestHttp.formatHeaders(headers);
        String param = RequestHttp.formatParams(params);
        Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, param,
                jsonObject.toString());
        if (listener != null) {
            listener.onResponse(jsonObject);
        }
    }
}
