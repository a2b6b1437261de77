package com.app.http;

import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Wraps the GET success listener when logging is on.
 */
final class RequestHttp$3 implements Response.Listener<JSONObject> {

    final HashMap params;
    final HashMap headers;
    final String url;
    final Response.Listener listener;

    RequestHttp$3(HashMap params,HashMap headers,String url,Response.Listener listener){
        this.params=params;
        this.headers=headers;
        this.url=url;
        this.listener=listener;
    }
    @Override
    public void onResponse(JSONObject jsonObject) {
        handleGetResponse(jsonObject);
    }

    /**处理GET请求结果
     * @param jsonObject 响应消息
     */
    public void handleGetResponse(JSONObject jsonObject) {
        String paramsMsg = RequestHttp.formatParams(params);
        String headerMsg = RequestHttp.formatHeaders(headers);
        Logger.d("请求地址:%s\n 请求类型:%s\n 参数: %s\n 头:%s\n%s", url, "GET", paramsMsg, headerMsg,
                jsonObject.toString());
        if (listener != null) {
            listener.onResponse(jsonObject);

        }
    }
}
