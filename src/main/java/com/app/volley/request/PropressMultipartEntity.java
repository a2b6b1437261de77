/*
 * Wraps a multipart HTTP entity so that writing it reports upload progress. writeTo hands the
 * parent's serializer a counting stream, which tallies every byte that passes through it and
 * reports the count divided by the total to the listener. The total comes only from setTotalLength
 * and must be set before writing; while it is zero, no progress is reported. The listener can come
 * from a constructor or the setter, and it is read each time writeTo builds a new stream.
 */
package com.app.volley.request;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class PropressMultipartEntity extends MultipartEntity
{

    private ProgressListener progressListener;

    /**
     * Byte total used as the progress denominator; it stays zero, and reporting stays off, until
     * setTotalLength is called.
     */
    private long totalLength;

    public void setTotalLength(long  l){
        totalLength=l;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public PropressMultipartEntity() {
        super();
    }

    public PropressMultipartEntity(HttpMultipartMode mode,final ProgressListener listener)
    {
        super(mode);
        progressListener=listener;
    }

    public PropressMultipartEntity(final HttpMultipartMode mode,
                                   final String boundary, final Charset charset,final ProgressListener listener) {
        super(mode, boundary, charset);
        progressListener=listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each call wraps the target in a fresh counter, so the count restarts at zero for every
        // write of the entity.
        super.writeTo(new CountingOutputStream(outstream,
               progressListener));
    }

    public static interface ProgressListener
    {
        void onProgress(float progrest);
    }
    public class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long count;

        public CountingOutputStream(OutputStream out,
                                    ProgressListener listener)
        {
            super(out);
            this.listener=listener;
            this.count = 0;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count += len;
            if (this.listener != null) {
                if(totalLength!=0) {
                    // For example, 512 bytes written against a total of 2048 gives 0.25; the ratio
                    // is not clamped, so it rises above 1 once count passes totalLength.
                    float propress =count*1.0f /totalLength;
                    listener.onProgress(propress);
                }
            }
        }

        public void write(int b) throws IOException {
            out.write(b);
            count++;
            if (this.listener != null) {
                if(totalLength!=0) {
                    float propress = count*1.0f / totalLength;
                    listener.onProgress(propress);
                }
            }
        }
    }
}
