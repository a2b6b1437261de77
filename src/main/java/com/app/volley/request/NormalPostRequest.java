/*
 * Sends a form-encoded POST and parses the reply body as a single JSON object. Volley turns
 * getParams into the request body, parseNetworkResponse decodes the bytes off the main thread, and
 * deliverResponse hands the object to the listener.
 */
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
 <pre>
 * Simple JSON request based on org.json
 * Normal POST Request
 * </pre>
 */
public class NormalPostRequest extends Request<JSONObject>{
	
	/**
	 * Params
	 */
	private Map<String, String> mapParams;
	
	/**
	 * Listener
	 */
    private Response.Listener<JSONObject> listener;

    /**
     * Normal constructor
     */
	public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> mapParams) {
		super(Method.POST, url, errorListener);
        this.listener = listener;
        this.mapParams = mapParams;
	}
	
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
		// Volley URL-encodes this map as the body; a null map sends no body.
		return mapParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    	Response<JSONObject> successResponse;
        try {
            // Bytes are decoded with the charset from Content-Type before parsing, and a body that
            // is not a JSON object, such as an array, fails here.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            successResponse = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
        	// Both decode and parse failures become a ParseError, which Volley routes to the error
        	// listener instead of listener.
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
    
    protected void deliverJson(JSONObject result){
    	// With a null listener, a successful response is ignored.
    	if(listener != null){
    		listener.onResponse(result);
    	}
    }
}
