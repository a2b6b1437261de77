package com.app.http;

import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

/**
 * Wraps the upload success listener when logging is on.
 */
final class RequestHttp$11 implements Response.Listener<String> {

    final HashMap headers;
    final HashMap params;
    final String url;
    final Response.Listener listener;

    RequestHttp$11(HashMap headers,HashMap params,String url,Response.Listener listener){
        this.headers=headers;
        this.params=params;
        this.url=url;
        this.listener=listener;
    }

    @Override
    public void onResponse(String jsonObject) {
        handleUploadResponse(jsonObject);
    }

    /**
     * 处理上传响应的消息
     */
    public void handleUploadResponse(String jsonObject) {
        String headerMsg = RequestHttp.formatHeaders(headers);
        String param = RequestHttp.formatParams(params);
        Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, param,
                jsonObject.toString());
        if (listener != null) {
            listener.onResponse(jsonObject);
        }
    }
}
