/*
 * Measures and empties the app's internal and external cache directories by walking each tree
 * recursively. getCacheSize adds both totals and formats them as KB below one megabyte and MB from
 * there on. clearCache deletes everything inside both directories but leaves the two directories
 * in place.
 */
package com.app.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用缓存(内部和外部缓存目录)的大小和清除
 */
public class CacheTools {

    /**
     * 缓存大小, 如 "0KB"、"12.5KB"、"1.2MB"
     */
    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        DecimalFormat format = new DecimalFormat("#.##");
        // Example: 12800 bytes gives 12.5KB; 1258291 bytes is at least 1048576, so it gives 1.2MB.
        if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        }
        return format.format(size / (1024.0 * 1024.0)) + "MB";
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        // getExternalCacheDir can return null, and listFiles returns null for a plain file, which
        // is what ends the recursion.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete does not remove a directory that
            // still has contents.
            deleteContents(child);
            child.delete();
        }
    }
}
