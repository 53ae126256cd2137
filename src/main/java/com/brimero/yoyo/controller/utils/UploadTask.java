/*
 * Sends a MultipartEntity as one streamed POST to the first URL given to execute, counting bytes
 * as they leave so progress can be published, and returns the reply text as the task's result.
 * doInBackground opens and sets up the connection, picks fixed-length or chunked streaming from
 * the entity's length, writes the body through ProgressOutputStream, and reads the reply only for
 * a 2xx status. Every failure path returns null, and the connection is always disconnected in the
 * finally block.
 */
package com.brimero.yoyo.controller.utils;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a multipart body to the URL given to execute() and hands the reply text to the callback
 * on the main thread: onStart, then onProgress(percent sent), then onFinished(body) — null when
 * the connection fails or the server answers with a status outside 2xx — or onCancelled.
 */
public class UploadTask extends CallbackTask {

    private static final String TAG = "UploadTask";
    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 60000;

    private final MultipartEntity mEntity;

    public UploadTask(MultipartEntity entity, UploadCallback callback) {
        super(callback);
        mEntity = entity;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            Header type = mEntity.getContentType();
            if (type != null) {
                conn.setRequestProperty("Content-Type", type.getValue());
            }
            // getContentLength is negative when the length is unknown; a known length lets the
            // body stream under a fixed Content-Length instead of being buffered, and otherwise
            // chunked mode with the default chunk size (0) is used.
            final long length = mEntity.getContentLength();
            if (length >= 0) {
                conn.setFixedLengthStreamingMode(length);
            } else {
                conn.setChunkedStreamingMode(0);
            }
            // The unknown-length value (-1) is passed through as the total unchanged.
            OutputStream out = new ProgressOutputStream(conn.getOutputStream(), length);
            try {
                mEntity.writeTo(out);
                out.flush();
            } finally {
                // Closing the request stream completes the body; this has to happen before
                // getResponseCode, which waits for the reply.
                out.close();
            }
            int code = conn.getResponseCode();
            // A status such as 404 or 500 gives null just as a thrown exception does, so the
            // callback cannot tell the two apart.
            if (code < 200 || code >= 300) {
                Log.e(TAG, "upload to " + params[0] + " answered " + code);
                return null;
            }
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, "upload to " + params[0] + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the whole reply into memory and decodes it as UTF-8, closing the stream even when a
     * read throws.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Counts the bytes written and publishes the percentage whenever it moves on. */
    private class ProgressOutputStream extends FilterOutputStream {
        private final long total;
        private long written;

        ProgressOutputStream(OutputStream out, long total) {
            super(out);
            this.total = total;
        }

        /**
         * FilterOutputStream's own version of this overload writes one byte at a time; overriding
         * it passes whole buffers to the connection. Counting follows the write, so a write that
         * throws is not counted.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            count(len);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count(1);
        }

        /**
         * written is cumulative: with a total of 1000, writes of 400 and then 600 pass 400/1000
         * and then 1000/1000 to publishPercent.
         */
        private void count(int n) {
            written += n;
            publishPercent(written, total);
        }
    }

    /** onFinished gets the reply body, or null on failure. */
    public interface UploadCallback extends TaskCallback {
    }
}
