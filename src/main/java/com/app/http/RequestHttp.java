/*
 * Sends the app's HTTP traffic through one shared Volley RequestQueue: GET requests with their
 * parameters in the query string, form POST requests, multipart uploads and an image fetch. init
 * builds the queue and a map of device and app headers. Each JSON and upload call copies that map
 * into the caller's header map before queuing, and any call that finds no queue runs init itself.
 * In debug builds each URL first has its server prefix swapped for one saved in DiskUser under
 * "URL". When logEnabled is set, the caller's listeners are wrapped in listeners that print URL,
 * method, params, headers and the response or error body with Logger, then pass the result on.
 */
package com.app.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.BuildConfig;
import com.app.utils.DiskUser;
import com.app.utils.SystemHelper;
import com.app.volley.request.MultipartRequest;
import com.app.volley.request.NormalPostRequest;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 请求网络工具类
 */
public class RequestHttp {
    /**
     * Read only when a request is built, so changing it affects requests created afterwards. When
     * true, the logging listener wrappers are used, along with LoggedGetRequest or
     * LoggedPostRequest.
     */
    public static boolean logEnabled;
    /**
     * Shared by every request method here. It stays null until init runs, and the request methods
     * call init themselves if they find it null.
     */
    protected static RequestQueue requestQueue;
    /**
     * Initial timeout in milliseconds for every retry policy in this class. It is read when each
     * request is built, so a change affects only later requests.
     */
    protected static int timeoutMs = 10000;
    /**
     * Kept by init and used by replaceBaseUrl to read the base URL override from DiskUser.
     */
    private static Context context;
    /**
     * Filled by init and merged into the header map of each GET, POST and upload request. Keys are
     * header names and values are strings.
     */
    private static HashMap<String, String> commonHeaders = new HashMap<String, String>();

    /**
     * Each call creates a new queue, replacing any earlier one, and refills commonHeaders from
     * SystemHelper. Numeric values such as SDK and VERSIONCODE become strings through
     * concatenation with "".
     */
    public static void init(Context context) {
        RequestHttp.context = context;
        requestQueue = Volley.newRequestQueue(context);
        if (commonHeaders == null) {
            commonHeaders = new HashMap<String, String>();
        }
        // Cleared first, so a repeated init replaces the header values instead of keeping ones
        // from an earlier call.
        commonHeaders.clear();
        commonHeaders.put("PLATFORM", "Android");
        commonHeaders.put("SDK", "" + SystemHelper.getSdkVersion());
        commonHeaders.put("RELEASE", SystemHelper.getReleaseVersion());
        commonHeaders.put("VERSIONNAME", SystemHelper.getVersionName(context));
        commonHeaders.put("DEVICEID", SystemHelper.getDeviceId(context));
        commonHeaders.put("VERSIONCODE", "" + SystemHelper.getVersionCode(context));
        commonHeaders.put("MOBILE", SystemHelper.getModel());
        commonHeaders.put("MANUFACTURER", SystemHelper.getManufacturer());
        String mac = SystemHelper.getMacAddress(context);
        commonHeaders.put("MAC", mac);
    }

    /**
     * An empty or missing DiskUser value under "URL" returns url unchanged. Otherwise the three
     * ConstantUrl prefixes are checked in order, and only the first one found is replaced;
     * String.replace swaps every occurrence of it. Example: a url containing both
     * CRAWLER_SERVER_PRIMARY and SERVER_HOST gets only the primary prefix replaced.
     */
    private static String replaceBaseUrl(String url) {
        String newURl = DiskUser.getString(context, "URL", "");
        if (!TextUtils.isEmpty(newURl)) {
            if (url.contains(ConstantUrl.CRAWLER_SERVER_PRIMARY)) {
                url = url.replace(ConstantUrl.CRAWLER_SERVER_PRIMARY, newURl);
            } else if (url.contains(ConstantUrl.CRAWLER_SERVER_SECONDARY)) {
                url = url.replace(ConstantUrl.CRAWLER_SERVER_SECONDARY, newURl);
            } else if (url.contains(ConstantUrl.SERVER_HOST)) {
                url = url.replace(ConstantUrl.SERVER_HOST, newURl);
            }
        }
        return url;
    }

    /**
     * Returns null until init has run, either directly or through the lazy init inside a request
     * method.
     */
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * 请求的结果为Bitmap. Volley默认会对Bitmap进行缓存 ，获取图片
     */
    public static void loadImage(final Context context, Object tag, String url, HashMap<String, String> params,
                                 Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // The host swap applies to debug builds only. It happens before the params are appended.
        if (BuildConfig.DEBUG) {
            url = replaceBaseUrl(url);
        }
        // The query built from params becomes part of url here. Both the cache key removed below
        // and the key LaunchPicListener saves therefore include it.
        url = appendParams(url, params);
        if (requestQueue == null) {
            init(context);
        }
        // Drops any cached entry under "0:" + url so the image is fetched again. LaunchPicListener
        // saves this same key.
        requestQueue.getCache().remove("0:" + url);
        // A max width and height of 0 make ImageRequest decode the image at full size, and
        // ARGB_4444 stores two bytes per pixel. On success, LaunchPicListener records the cache
        // key in DiskUser; failures go to ImageErrorListener.
        ImageRequest imageRequest = new ImageRequest(url, new LaunchPicListener(context, url), 0, 0, Bitmap.Config.ARGB_4444,
                new ImageErrorListener());
        imageRequest.setTag(tag);
        // Caching stays on, so the freshly fetched response can be stored again after the removal
        // above.
        imageRequest.setShouldCache(true);
        // With a retry count of 1 and a multiplier of 1f, Volley makes at most one retry. Each
        // retry adds the timeout times the multiplier to the timeout, so the first try waits 10000
        // ms and the retry waits 20000 ms.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1f));
        requestQueue.add(imageRequest);
    }

    /**
     * 获取填充好的Json对象的 网络请求
     *
     * @param tag           标签
     * @param url           地址
     * @param params        参数
     * @param listener      成功
     * @param errorListener 失败
     */
    public static void getJson(Context context, Object tag, String url, HashMap<String, String> params,
                               com.android.volley.Response.Listener<JSONObject> listener,
                               com.android.volley.Response.ErrorListener errorListener) {
        // Passes a new empty header map, so the request carries only commonHeaders.
        getJsonWithHeaders(context, tag, url, new HashMap<String, String>(), params, listener, errorListener);
    }

    /**
     * 获取填充好的Json对象的 网络请求
     *
     * @param headers       请求头部
     * @param tag           标签
     * @param url           地址
     * @param params        参数
     * @param listener      成功
     * @param errorListener 失败
     */
    public static void getJsonWithHeaders(final Context context, Object tag, String url,
                                          @NonNull final HashMap<String, String> headers,
                                          final HashMap<String, String> params,
                                          com.android.volley.Response.Listener<JSONObject> listener,
                                          com.android.volley.Response.ErrorListener errorListener) {
        // The headers map belongs to the caller and is changed in place: common headers overwrite
        // any caller entries with the same name. This copy happens before the lazy init further
        // down, so it uses whatever an earlier init call filled in.
        headers.putAll(commonHeaders);
        String newURL_GET = url;
        if (BuildConfig.DEBUG) {
            newURL_GET = replaceBaseUrl(url);
        }
        // A GET has no body, so every param travels in the query string built by appendParams.
        newURL_GET = appendParams(newURL_GET, params);
        JsonObjectRequest jsonObjectRequest;
        if (logEnabled) {
            // The wrappers keep params, headers and the final URL so they can print them when the
            // response or error arrives.
            GetLogListener loggingListener = new GetLogListener(params, headers, newURL_GET, listener);
            GetLogErrorListener loggingErrorListener = new GetLogErrorListener(params, headers, newURL_GET, errorListener);
            jsonObjectRequest = new LoggedGetRequest(Request.Method.GET, newURL_GET, loggingListener, loggingErrorListener,
                    headers);
        } else {
            jsonObjectRequest = new GetRequest(Request.Method.GET, newURL_GET, listener, errorListener, headers);
        }
        jsonObjectRequest.setTag(tag);

        //请求超时时间和重试次数，默认超时时间10秒默认2次
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1f));
        // Lazy init. It runs only if no queue exists yet, and after the URL and headers have
        // already been prepared.
        if (requestQueue == null) {
            init(context);
        }
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * 获取填充好的Json对象的 网络请求
     *
     * @param tag           标签
     * @param url           地址
     * @param params        参数
     * @param listener      成功
     * @param errorListener 失败
     */
    public static void getJsonWithDefaults(Context context, Object tag, String url,
                                           HashMap<String, String> params,
                                           com.android.volley.Response.Listener<JSONObject> listener,
                                           com.android.volley.Response.ErrorListener errorListener) {
        // Forwards with retries fixed at 1.
        getJsonWithRetries(context, tag, url, params, listener, errorListener, 1);
    }

    /**
     * 获取填充好的Json对象的 网络请求
     *
     * @param tag           标签
     * @param url           地址
     * @param params        参数
     * @param listener      成功
     * @param errorListener 失败
     * @param retries       未使用
     */
    public static void getJsonWithRetries(Context context, Object tag, String url,
                                          HashMap<String, String> params,
                                          com.android.volley.Response.Listener<JSONObject> listener,
                                          com.android.volley.Response.ErrorListener errorListener, int retries) {
        // Delegates to postJson with a new empty header map. The request therefore goes out as a
        // POST with commonHeaders, and params are handed to the POST request instead of the query
        // string.
        postJson(context, tag, url, new HashMap<String, String>(), params, listener, errorListener);
    }

    /**
     * 获取填充好的Json对象的 post请求
     *
     * @param tag           标签
     * @param url           地址
     * @param headers       请求时要传递的头部参数
     * @param params        参数
     * @param listener      成功
     * @param errorListener 失败
     */
    public static void postJson(Context context, Object tag, String url, @NonNull final HashMap<String, String> headers,
                                final HashMap<String, String> params,
                                com.android.volley.Response.Listener<JSONObject> listener,
                                com.android.volley.Response.ErrorListener errorListener) {
        // Unlike the GET path, params are not appended to the URL. They are passed to the
        // NormalPostRequest constructor instead.
        String newURL_POST = url;
        if (BuildConfig.DEBUG) {
            newURL_POST = replaceBaseUrl(url);
        }
        // As in the GET path, the caller's map is changed in place, and common headers win over
        // caller entries with the same name.
        headers.putAll(commonHeaders);
        NormalPostRequest jsonObjectRequest;
        if (logEnabled) {
            PostLogListener loggingListener = new PostLogListener(headers, params, newURL_POST, listener);
            PostLogErrorListener loggingErrorListener = new PostLogErrorListener(headers, params, newURL_POST, errorListener);
            // LoggedPostRequest and PostRequest both return the merged headers map from
            // getHeaders. They differ only in the listeners they are given.
            jsonObjectRequest = new LoggedPostRequest(newURL_POST, loggingListener, loggingErrorListener, params, headers);
        } else {
            jsonObjectRequest = new PostRequest(newURL_POST, listener, errorListener, params, headers);
        }
        jsonObjectRequest.setTag(tag);

        //请求超时时间和重试次数，默认超时时间10秒默认2次
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1f));
        if (requestQueue == null) {
            init(context);
        }
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * 上传文件
     *
     * @param tag           标签
     * @param url           地址
     * @param headers       请求头部
     * @param partName      上传到服务区时候的标签
     * @param body          文件
     * @param params        参数
     * @param listener      成功
     * @param errorListener 失败
     */
    public static void uploadMultipart(final Context context, Object tag, String url,
                                       final HashMap<String, String> headers,
                                       String partName,
                                       File body,
                                       final HashMap<String, String> params,
                                       Response.Listener<String> listener,
                                       Response.ErrorListener errorListener,
                                       MultipartRequest.ProgressListener progressListener) {
        // The upload follows the same order as postJson: host swap, header merge, then request
        // creation. The file and params are handed to MultipartRequest.
        String newURL_POST = url;
        if (BuildConfig.DEBUG) {
            newURL_POST = replaceBaseUrl(url);
        }
        // Merges into the caller's map in place. Unlike the GET and POST methods, headers is not
        // marked @NonNull here, yet it is dereferenced the same way.
        headers.putAll(commonHeaders);
        MultipartRequest jsonObjectRequest;
        if (logEnabled) {
            UploadLogListener loggingListener = new UploadLogListener(headers, params, newURL_POST, listener);
            UploadLogErrorListener loggingErrorListener = new UploadLogErrorListener(headers, params, newURL_POST, errorListener);
            // MultipartRequest takes the error listener before the success listener, the reverse
            // of the other request types here. progressListener is passed through unwrapped in
            // both branches.
            jsonObjectRequest = new MultipartRequest(newURL_POST, loggingErrorListener, loggingListener, partName, body,
                    params, headers, progressListener);
        } else {
            jsonObjectRequest = new MultipartRequest(newURL_POST, errorListener, listener, partName, body, params, headers, progressListener);
        }

        jsonObjectRequest.setTag(tag);
        //请求超时时间和重试次数，默认超时时间10秒默认2次
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1f));
        if (requestQueue == null) {
            init(context);
        }
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * 将请求携带的参数添加到url中
     */
    private static String appendParams(String url, Map<String, String> params) {
        // Null params return url unchanged. Entries with a null value are skipped, and entry order
        // follows HashMap iteration. A query already in url is kept and the params follow it.
        if (params != null) {
            // A null params map returns url unchanged. Entries with a null value are skipped, and
            // entry order follows HashMap iteration.
            Uri.Builder builder = new Uri.Builder();
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (HashMap.Entry<String, String> entry : entries) {
                try {
                    if (entry.getValue() != null) {
                        // Each value is URL-encoded as UTF-8 before it is handed to
                        // appendQueryParameter.
                        String value =  URLEncoder.encode(entry.getValue(), "utf-8");
                        builder.appendQueryParameter(entry.getKey(), value);
                    }
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the raw value if the UTF-8 charset is reported as unsupported.
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            url = url + (url.contains("?") ? "&" : "?") + builder.build().getQuery();
        }
        return url;
    }

    /**
     * 打印输出的参数格式化
     */
    static String formatParams(HashMap<String, String> params) {
        // Writes one "key=value" line per entry, in map iteration order. A null map gives an empty
        // string, and a null value prints as "null".
        StringBuffer paramsToString = new StringBuffer();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                paramsToString.append(key).append("=").append(value).append("\n");
            }
        }
            return paramsToString.toString();
    }

    /**
     * 打印输出的请求头部参数格式化
     */
    static String formatHeaders(HashMap<String, String> headers) {
        // Same layout as formatParams, with one "name=value" line per header. A null map yields an
        // empty string.
        StringBuffer paramsToString = new StringBuffer();

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                paramsToString.append(key).append("=").append(value).append("\n");
            }
        }
        return paramsToString.toString();
    }

    /**
     * Success listener for loadImage. It stores the key "0:" + url in DiskUser under
     * "LaunchePicKey", matching the entry loadImage removed before fetching.
     */
    static final class LaunchPicListener implements Response.Listener<Bitmap> {

        final Context context;
        final String url;

        LaunchPicListener(Context context, String url){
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
            // Only the key string is written to DiskUser here. The bitmap argument is not stored
            // by this method.
            DiskUser.putString(context, "LaunchePicKey", "0:" + url);
        }
    }

    /**
     * 图片加载失败时不做处理
     */
    static final class ImageErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }

    /**
     * Logs a successful GET and then forwards the response to the wrapped listener. A null
     * listener means the result is only logged.
     */
    static final class GetLogListener implements Response.Listener<JSONObject> {

        final HashMap params;
        final HashMap headers;
        final String url;
        final Response.Listener listener;

        GetLogListener(HashMap params,HashMap headers,String url,Response.Listener listener){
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
            // Fills the five placeholders with the URL, "GET", formatted params, formatted headers
            // and the response JSON text.
            Logger.d("请求地址:%s\n 请求类型:%s\n 参数: %s\n 头:%s\n%s", url, "GET", paramsMsg, headerMsg,
                    jsonObject.toString());
            if (listener != null) {
                listener.onResponse(jsonObject);

            }
        }
    }

    /**
     * Error counterpart of GetLogListener. It logs first, then forwards the error to the wrapped
     * errorListener if there is one.
     */
    static final class GetLogErrorListener implements Response.ErrorListener {

        final HashMap params;
        final HashMap headers;
        final String url;
        final Response.ErrorListener errorListener;
        GetLogErrorListener(HashMap params,HashMap headers,String url,Response.ErrorListener errorListener){
            this.params=params;
            this.headers=headers;
            this.url=url;
            this.errorListener=errorListener;
        }
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            String paramsMsg = RequestHttp.formatParams(params);
            String headerMsg = RequestHttp.formatHeaders(headers);
            // When the server answered, the raw error body bytes are decoded with the platform
            // default charset for the log. Without a networkResponse, a fixed marker text is
            // logged instead.
            if (volleyError.networkResponse != null) {
                Logger.d("请求地址:%s\n 请求类型:%s\n 参数: %s\n 头:%s\n%s", url, "GET", paramsMsg, headerMsg,
                        new String(volleyError.networkResponse.data));
            } else {
                Logger.d("请求地址:%s\n请求类型:%s\n%s\n%s", url, "GET", paramsMsg, headerMsg,
                        "error.networkResponse == null ");
            }
            if (errorListener != null)
                errorListener.onErrorResponse(volleyError);
        }
    }

    /**
     * GET request used when logging is on. Its listeners are the GetLogListener and GetLogErrorListener
     * wrappers.
     */
    static final class LoggedGetRequest extends JsonObjectRequest {

        final HashMap headers;

        LoggedGetRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, HashMap headers) {
            super(method, url, listener, errorListener);
            this.headers=headers;
        }

        /**
         * 重写获取请求头部信息封装
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
           // Returns the map object that getJsonWithHeaders built, which already includes the
           // merged commonHeaders.
           return headers;
        }
    }

    /**
     * Used when logging is off. It sends the same merged headers as LoggedGetRequest and receives
     * the caller's own listeners directly.
     */
    static final class GetRequest extends JsonObjectRequest {

        final HashMap headers;

        GetRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, HashMap headers) {
            super(method, url, listener, errorListener);
            this.headers=headers;
        }

        /**
         * 重写获取请求头部信息封装
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers;
        }
    }

    /**
     * Logs a successful POST and then forwards the response to the wrapped listener. Its log
     * format puts the headers before the params, the reverse of the GET format.
     */
    static final class PostLogListener implements Response.Listener<JSONObject> {

        final HashMap headers;
        final HashMap params;
        final String url;
        final Response.Listener listener;

        PostLogListener(HashMap headers,HashMap params,String url,Response.Listener listener){
            this.headers=headers;
            this.params=params;
            this.url=url;
            this.listener=listener;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            handlePostResponse(jsonObject);
        }

        public void handlePostResponse(JSONObject jsonObject) {
            String headerMsg = RequestHttp.formatHeaders(headers);
            String param = RequestHttp.formatParams(params);
            // The response JSON text is the last of the five placeholder arguments.
            Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, param,
                    jsonObject.toString());
            if (listener != null) {
                listener.onResponse(jsonObject);
            }
        }
    }

    /**
     * Error counterpart of PostLogListener. It logs the error body, or a marker when there is no
     * networkResponse, then forwards to errorListener if it is non-null.
     */
    static final class PostLogErrorListener implements Response.ErrorListener {

        final HashMap headers;
        final HashMap params;
        final String url;
        final Response.ErrorListener errorListener;

        PostLogErrorListener(HashMap headers,HashMap params,String url,Response.ErrorListener errorListener){
            this.headers=headers;
            this.params=params;
            this.url=url;
            this.errorListener=errorListener;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            String headerMsg = RequestHttp.formatHeaders(headers);
            String paramMsg = RequestHttp.formatParams(params);
            // The error body is decoded with the platform default charset, as in the GET error
            // path.
            if (volleyError.networkResponse != null) {
                Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, paramMsg,
                        new String(volleyError.networkResponse.data));

            } else {
                Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, paramMsg,
                        "error.networkResponse == null ");

            }
            if (errorListener != null) {
                errorListener.onErrorResponse(volleyError);
            }
        }
    }

    /**
     * POST request used when logging is on. Its listeners are the PostLogListener and PostLogErrorListener
     * wrappers.
     */
    static final class LoggedPostRequest extends NormalPostRequest {

        final HashMap headers;

        LoggedPostRequest(String url, Response.Listener listener, Response.ErrorListener errorListener, Map params, HashMap headers) {
            super(url, listener, errorListener, params);
            this.headers = headers;
        }

        /**
         * 重写获取请求头部信息封装
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Returns the map merged in postJson, so commonHeaders are sent along with any caller
            // headers.
            return headers;
        }
    }

    /**
     * Used for POST when logging is off. Its getHeaders returns the merged map, just as
     * LoggedPostRequest does.
     */
    static final class PostRequest extends NormalPostRequest {

        final HashMap headers;
        PostRequest(String url, Response.Listener listener, Response.ErrorListener errorListener, Map params, HashMap headers) {
            super(url, listener, errorListener, params);
            this.headers = headers;
        }

        /**
         * 重写获取请求头部信息封装
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers;
        }
    }

    /**
     * Typed for String because MultipartRequest delivers its response as a String. The parameter
     * named jsonObject holds that raw body text.
     */
    static final class UploadLogListener implements Response.Listener<String> {

        final HashMap headers;
        final HashMap params;
        final String url;
        final Response.Listener listener;

        UploadLogListener(HashMap headers,HashMap params,String url,Response.Listener listener){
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
            // Uploads are logged with the method "POST" and the same layout as PostLogListener.
            Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, param,
                    jsonObject.toString());
            if (listener != null) {
                listener.onResponse(jsonObject);
            }
        }
    }

    /**
     * Error counterpart of UploadLogListener. It logs the error body, or a marker when there is no
     * networkResponse, then forwards to errorListener if it is non-null.
     */
    static final class UploadLogErrorListener implements Response.ErrorListener {
        final HashMap headers;
        final HashMap params;
        final String url;
        final Response.ErrorListener errorListener;

        UploadLogErrorListener(HashMap headers,HashMap params,String url,Response.ErrorListener errorListener){
            this.headers=headers;
            this.params=params;
            this.url=url;
            this.errorListener=errorListener;
        }
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            String headerMsg = RequestHttp.formatHeaders(headers);
            String param = RequestHttp.formatParams(params);
            // The error body is decoded with the platform default charset, matching the other
            // error listeners.
            if (volleyError.networkResponse != null) {
                Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, param,
                        new String(volleyError.networkResponse.data));

            } else {
                Logger.d("请求地址:%s\n请求类型:%s\n请求的头部参数:%s\n%s\n%s", url, "POST", headerMsg, param,
                        "error.networkResponse == null ");
            }
            if (errorListener != null) {
                errorListener.onErrorResponse(volleyError);
            }
        }
    }
}
