package com.app.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL, with optional
 * form parameters sent along with the request.
 */
public class JsonObjectUxRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private Map<String,String> params;

    /**
     * This leaves listener and params null. With null params, Volley sends no form body.
     */
    public JsonObjectUxRequest(String url, Response.ErrorListener listener){
        super(Method.GET, url, listener);
    }

    public JsonObjectUxRequest(int method, String url, Response.ErrorListener listener){
        super(method, url, listener);
    }

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request {@link Method} to use
     * @param url           URL to fetch the JSON at
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener
     * @param params        Parameters to send with the request
     */
    public JsonObjectUxRequest(int method, String url
            , Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener
            , Map<String,String> params) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes these into the body, and only POST, PUT and PATCH send a body.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> successResponse;
        try {
            // Without a charset in the response headers, parseCharset falls back to Volley's
            // default.
            String jsonString = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers));
            // The response's cache headers decide how Volley caches this entry.
            successResponse = Response.success(new JSONObject(jsonString),
                                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Undecodable bytes and text that is not a JSON object both end as a ParseError for
            // the error listener rather than a thrown exception.
            successResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            successResponse = Response.error(new ParseError(je));
        }
        return successResponse;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        deliverJson(response);
    }

    protected void deliverJson(JSONObject json){
        listener.onResponse(json);
    }
}
