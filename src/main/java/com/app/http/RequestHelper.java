/*
 * Builds a server resource URL by joining ConstantUrl.SERVER_HOST, a slash and the given relative
 * path.
 */
package com.app.http;

/**
 * 服务器资源地址
 */
public class RequestHelper {

    /**
     * 服务器上的图片, path 如 "image/xxx.jpg"
     */
    public static String getImageUrl(String path) {
        return ConstantUrl.SERVER_HOST + "/" + path;
    }
}
