package com.brimero.yoyo.controller.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the URL given to execute() into savePath and reports on the main thread: onStart, then
 * onProgress(percent received, when the length is known), then onFinished(savePath) — null when
 * the download failed, in which case no partial file is left at savePath — or onCancelled.
 */
public class DownloadTask extends CallbackTask {

    private static final String TAG = "DownloadTask";

    private final String mSavePath;

    public DownloadTask(String savePath, DownloadCallback callback) {
        super(callback);
        mSavePath = savePath;
    }

    @Override
    protected String doInBackground(String... params) {
        File target = new File(mSavePath);
        File part = new File(mSavePath + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.e(TAG, "download of " + params[0] + " answered " + code);
                return null;
            }
            long total = conn.getContentLength();
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                long received = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (isCancelled()) {
                        return null;
                    }
                    out.write(buf, 0, n);
                    received += n;
                    publishPercent(received, total);
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists()) {
                target.delete();
            }
            return part.renameTo(target) ? mSavePath : null;
        } catch (Exception e) {
            Log.e(TAG, "download of " + params[0] + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            part.delete();
        }
    }

    /** onFinished gets the saved file's path, or null on failure. */
    public interface DownloadCallback extends TaskCallback {
    }
}
