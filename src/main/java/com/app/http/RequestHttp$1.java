package com.app.http;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.app.utils.DiskUser;

/**
 * Success listener for loadImage. It is built with the URL after any debug rewrite and after
 * params were appended.
 */
final class RequestHttp$1 implements Response.Listener<Bitmap> {

    final Context context;
    final String url;

    RequestHttp$1(Context context, String url){
        this.context=context;
        this.url=url;
    }
    @Override
    public void onResponse(Bitmap bitmap) {
        cacheLaunchPic(bitmap);
    }

    /**
     * 缓存启动页图片
     */
    public void cacheLaunchPic(Bitmap bitmap) {
        // Saves only the cache key "0:" + url under "LaunchePicKey". The bitmap itself is not
        // written here.
        DiskUser.putString(context, "LaunchePicKey", "0:" + url);
    }
}
