/*
 * Keeps user settings as strings, plus a login flag, in one private SharedPreferences file. Reads
 * fall back to an empty string or zero, and every write goes through apply, so it is saved in the
 * background.
 */
package com.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息和设置的本地存储(SharedPreferences "usx")
 */
public class DiskUser {

    private static final String PREFS = "usx";
    private static final String KEY_LOGIN = "isLogin";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 读取字符串，没有时返回""
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * 保存字符串，null 删除该项
     */
    public static void putString(Context context, String key, String value) {
        // A null value removes the key, so a later getString returns the default instead of a
        // stored value.
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    /**
     * 读取整数，没有或不是数字时返回0
     */
    public static int getInt(Context context, String key) {
        try {
            // Example: " 42 " gives 42, while "" or "abc" throw NumberFormatException and give 0.
            return Integer.parseInt(getString(context, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isLoggedIn(Context context) {
        return prefs(context).getBoolean(KEY_LOGIN, false);
    }

    /**
     * 退出登录时同时清除token
     */
    public static void setLoggedIn(Context context, boolean loggedIn) {
        // The flag and the token removal go through one editor, so logging out clears both in a
        // single apply.
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean(KEY_LOGIN, loggedIn);
        if (!loggedIn) {
            editor.remove("token");
        }
        editor.apply();
    }
}
