package com.brimero.yoyo.controller.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView.ScaleType;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.brimero.yoyo.controller.utils.FileUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Volley's image loader, with two additions: the cache key is public (MainApplication moves
 * cached bitmaps from one key to another), and an image whose file is already on this device is
 * decoded from that file instead of being downloaded. The base loader reads the file that
 * FileUtil.getPathFromUrl names for the url, which is where a chat image waits while it is sent
 * under the url http://&lt;msgId&gt;. Bitmaps are kept in the memory cache under the url asked for.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    private static final ExecutorService FILE_EXECUTOR = Executors.newFixedThreadPool(2);

    private final ImageCache mCache;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
        mCache = imageCache;
    }

    /**
     * The key under which a bitmap for url, asked for at most maxWidth x maxHeight (as
     * NetworkImageView asks), is cached.
     */
    public static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return getCacheKey(url, maxWidth, maxHeight, ScaleType.CENTER_INSIDE);
    }

    /** The same form as Volley's own (private) key, so both paths share cache entries. */
    private static String getCacheKey(String url, int maxWidth, int maxHeight, ScaleType scaleType) {
        return "#W" + maxWidth + "#H" + maxHeight + "#S" + scaleType.ordinal() + url;
    }

    /** The largest size kept for a requested size; loaders for small images shrink it. */
    protected int scaleSize(int size) {
        return size;
    }

    /** The file to decode instead of downloading url, or null to download it. */
    protected String getLocalPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = FileUtil.getPathFromUrl(url);
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return path;
        }
        return null;
    }

    @Override
    public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight,
                              ScaleType scaleType) {
        maxWidth = scaleSize(maxWidth);
        maxHeight = scaleSize(maxHeight);
        final String path = getLocalPath(requestUrl);
        if (path == null) {
            return super.get(requestUrl, listener, maxWidth, maxHeight, scaleType);
        }
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight, scaleType);
        Bitmap cached = mCache.getBitmap(cacheKey);
        if (cached == null && !path.equals(requestUrl)) {
            // MainApplication.moveImageCache leaves a chat image being sent under its file's key.
            cached = mCache.getBitmap(getCacheKey(path, maxWidth, maxHeight, scaleType));
        }
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, requestUrl, null, null);
            listener.onResponse(container, true);
            return container;
        }
        ImageContainer pending = new ImageContainer(null, requestUrl, null, listener);
        listener.onResponse(pending, true);

        final String url = requestUrl;
        final int width = maxWidth;
        final int height = maxHeight;
        FILE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                VolleyError error = null;
                try {
                    bitmap = decodeFile(path, width, height);
                    if (bitmap == null) {
                        error = new VolleyError("cannot decode " + path);
                    }
                } catch (OutOfMemoryError e) {
                    error = new VolleyError(e);
                }
                final Bitmap result = bitmap;
                final VolleyError failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            mCache.putBitmap(cacheKey, result);
                            listener.onResponse(new ImageContainer(result, url, null, null), false);
                        } else {
                            listener.onErrorResponse(failure);
                        }
                    }
                });
            }
        });
        return pending;
    }

    /**
     * Decodes path so that it fits in maxWidth x maxHeight (0 means no limit), keeping its
     * proportions, as Volley's ImageRequest does for downloads.
     */
    static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int sample = 1;
        while ((maxWidth > 0 && width / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && height / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = 1f;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = (float) maxWidth / bitmap.getWidth();
        }
        if (maxHeight > 0 && bitmap.getHeight() * scale > maxHeight) {
            scale = (float) maxHeight / bitmap.getHeight();
        }
        if (scale < 1f) {
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }
}
