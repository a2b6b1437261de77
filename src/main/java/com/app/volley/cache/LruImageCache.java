/*
 * Holds decoded bitmaps keyed by URL for Volley's ImageLoader in one process-wide LruCache. The
 * cache is capped by total bitmap bytes rather than entry count, and getInstance returns the
 * single instance created when the class loads.
 */
package com.app.volley.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class LruImageCache implements ImageLoader.ImageCache {

    /**
     * Static, and assigned by the private constructor, which runs once to build instance.
     */
    private static LruCache<String,Bitmap> cache;
    private static final LruImageCache instance  = new LruImageCache();

    public static final LruImageCache getInstance(){
        return instance;
    }

    private LruImageCache(){
        // 20 MB cache, sized by bitmap bytes
        cache = new LruCache<String,Bitmap>((20*1024*1024)){

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap value) {
                // Bytes in the pixel buffer. A 100 by 100 ARGB_8888 bitmap has 400-byte rows, so
                // it counts as 40,000 against the 20,971,520-byte limit.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap removeBitmap(String url){
        return cache.remove(url);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
