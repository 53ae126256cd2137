package com.brimero.yoyo.controller.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.brimero.yoyo.MainApplication;

/**
 * Short toasts on the application context, so callers need no Context of their own.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** An empty or null text (e.g. a reply without a message) shows nothing. */
    public static void showShortToast(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        show(text);
    }

    public static void showShortToast(int resId) {
        show(MainApplication.getContext().getString(resId));
    }

    private static void show(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MainApplication.getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainApplication.getContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
