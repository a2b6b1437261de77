/*
 * Holds the server's common reply, an error code and a JSON result object, parsed with fastjson.
 */
package com.selratia.data.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 服务器的通用结果 {"error":0,"result":{...}}
 */
public class ResultBase {

    public int error;
    public JSONObject result;

    /**
     * 无法解析时返回 null
     */
    public static ResultBase parse(String content) {
        try {
            return JSON.parseObject(content, ResultBase.class);
        } catch (Exception e) {
            return null;
        }
    }
}
