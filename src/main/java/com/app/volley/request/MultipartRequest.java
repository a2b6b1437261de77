/*
 * Uploads files and text fields as one multipart POST body and hands the response body back as a
 * string. The constructors add every part to a MultipartEntityBuilder up front. getBody builds the
 * entity and serializes it, and getBodyContentType reads the content type, boundary included, from
 * that same entity, so getBody must run first. Extra headers from the first constructor are merged
 * into Volley's headers, and the decoded response goes to the success listener.
 */
package com.app.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class MultipartRequest extends Request<String> {

    private MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
    private final Response.Listener<String> listener;
    private Map<String, String> params;
    private String partName;
    private List<File> files;
    /**
     * Null until getBody builds it.
     */
    private HttpEntity entity;
    private ProgressListener progressListener;
    private Map<String,String> extraHeaders;
    /**
     * Creates a POST request uploading a single file.
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener,
                            Response.Listener<String> listener, String partName,
                            File file, Map<String, String> params,
                            Map<String,String> extraHeaders,
                            ProgressListener progressListener) {
        super(Request.Method.POST, url, errorListener);

        // Only this constructor sets browser-compatible mode; the list constructor keeps the
        // builder's default mode and leaves extraHeaders and progressListener null.
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        this.progressListener = progressListener;
        // A null file gives an empty list, so only params are sent.
        this.files = new ArrayList<>();
        if(file!=null)
            this.files.add(file);

        this.extraHeaders = extraHeaders;
        this.partName = partName;
        this.listener = listener;
        this.params = params;

        addFileParts();
    }

    /**
     * Creates a POST request uploading several files under the same part name.
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener,
                            Response.Listener<String> listener, String partName,
                            List<File> files, Map<String, String> params) {
        super(Request.Method.POST, url, errorListener);

        this.partName = partName;
        this.listener = listener;
        this.files = files;
        this.params = params;

        addFileParts();
    }


    private void addFileParts(){
        // A null or empty file list adds no file parts.
        if(files != null && files.size()>0){
            long length = 0l;
            for (File file : files) {
                length+= file.length();
                // Every file is labelled image/png whatever its contents, and each goes under the
                // same part name with its own file name.
                entityBuilder.addBinaryBody(this.partName, file, ContentType.create("image/png"), file.getName());
            }
        }
        // params go as text parts; getBody sends only what entityBuilder holds.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                entityBuilder.addTextBody(param.getKey(), param.getValue(), ContentType.create("text/plain", "UTF-8"));
            }
        }
    }

    @Override
    public String getBodyContentType() {
        // Needs getBody to have run, since entity is assigned only there.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // Rebuilt on each call; getBodyContentType reads from the most recent build, which
            // matches the last body produced.
            entity = entityBuilder.build();
            entity.writeTo(bos);

        } catch (IOException e) {
            e.printStackTrace();
            // On failure, the bytes written so far, possibly none, are returned.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }

        return bos.toByteArray();
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (VolleyLog.DEBUG && response.headers != null) {
            for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                VolleyLog.d(entry.getKey() + "=" + entry.getValue());
            }
        }
        String parsed;
        try {
            // Charset comes from the response's Content-Type header, with Volley's default when
            // none is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset, so this method never returns an error
            // response.
            parsed = new String(response.data);
        }

        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's base getHeaders returns an immutable empty map, so it is replaced by a HashMap
        // before putAll.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String,String>();
        }

        if (extraHeaders != null) {
            // Extra headers replace any default header with the same name.
            headers.putAll(extraHeaders);
        }

        return headers;
    }

    @Override
    protected void deliverResponse(String response) {
        deliverResult(response);
    }

    protected void deliverResult(String result){
        // With a null listener, the response is dropped without notice.
        if(listener != null){
            listener.onResponse(result);
        }
    }

    /**
     * Callback type for upload progress as a float; only the first constructor stores one.
     */
    public interface ProgressListener {
        void onProgress(float progress);
    }
}
