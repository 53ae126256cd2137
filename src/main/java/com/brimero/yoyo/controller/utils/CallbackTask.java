package com.brimero.yoyo.controller.utils;

import android.os.AsyncTask;

/**
 * A task on the URL given to execute() that reports to its TaskCallback on the main thread:
 * onStart, then onProgress(percent done), then onFinished(result), or onCancelled.
 */
public abstract class CallbackTask extends AsyncTask<String, Integer, String> {

    private final TaskCallback mCallback;
    private int lastPercent = -1;

    protected CallbackTask(TaskCallback callback) {
        mCallback = callback;
    }

    /** Publishes done as a percentage of total whenever it moves on; nothing while total is unknown. */
    protected void publishPercent(long done, long total) {
        if (total > 0) {
            int percent = (int) (done * 100 / total);
            if (percent != lastPercent) {
                lastPercent = percent;
                publishProgress(percent);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mCallback != null) {
            mCallback.onProgress(values);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mCallback != null) {
            mCallback.onFinished(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (mCallback != null) {
            mCallback.onCancelled();
        }
    }

    public interface TaskCallback {
        void onStart();

        void onProgress(Integer... values);

        void onFinished(String result);

        void onCancelled();
    }
}
