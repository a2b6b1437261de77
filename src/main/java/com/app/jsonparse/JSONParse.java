/*
 * Thin wrappers over fastjson that parse JSON text into one object or into a mutable ArrayList,
 * optionally cut to a maximum length.
 */
package com.app.jsonparse;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 解析(fastjson)。空文本得到 null，格式错误抛出 com.alibaba.fastjson.JSONException
 */
public class JSONParse {

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
        List<T> list = JSON.parseArray(json, clazz);
        // fastjson's list is copied into an ArrayList so callers get that concrete type; a null
        // result stays null.
        return list == null ? null : new ArrayList<T>(list);
    }

    /**
     * 最多取前 limit 项
     */
    public static <T> ArrayList<T> parseArrayLimited(String json, Class<T> clazz, int limit) {
        ArrayList<T> list = parseList(json, clazz);
        // Example: five items with limit 3 give a new list of the first three; a null list, or one
        // within the limit, is returned as is.
        if (list != null && list.size() > limit) {
            return new ArrayList<T>(list.subList(0, limit));
        }
        return list;
    }
}
