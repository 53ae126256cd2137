/*
 * Sets up process-wide services when the app starts and hands them out through static getters: the
 * application context, a Volley request queue, five image loaders over two byte-bounded bitmap
 * caches, a crash handler and a scheduled usage report task. onCreate must finish before any
 * getter or moveImageCache is used, since until then the static fields are null. The full-size
 * loaders (image, avatar, local) share one cache. The small loaders share a second cache half that
 * size, so a bitmap cached through one loader of a group is found by the others.
 */
package com.brimero.yoyo;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;

import com.brimero.yoyo.controller.utils.CrashHandler;
import com.android.volley.RequestQueue;
import com.brimero.yoyo.controller.volley.toolbox.AvatarImageLoader;
import com.brimero.yoyo.controller.volley.toolbox.ImageLoader;
import com.brimero.yoyo.controller.volley.toolbox.LocalImageLoader;
import com.brimero.yoyo.controller.volley.toolbox.SmallImageLoader;
import com.brimero.yoyo.controller.volley.toolbox.SmallLocalImageLoader;
import com.android.volley.toolbox.Volley;
import com.brimero.yoyo.usage.UsageReportManager;
import com.brimero.yoyo.view.activity.SplashScreenActivity;

public final class MainApplication extends Application {

    private static LocalBroadcastManager localBroadcastManager;

    private RequestQueue mQueue;
    private static Context mContext;
    private static ImageLoader imageLoader;
    private static AvatarImageLoader avatarImageLoader;
    private static SmallImageLoader smallImageLoader;
    private static LocalImageLoader localImageLoader;
    private static SmallLocalImageLoader smallLocalImageLoader;


    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because initImageLoader reads mContext both to build the queue and to query
        // the memory class.
        mContext = getApplicationContext();

        initImageLoader();


        initErrorHandler();
        // 添加定时汇报任务
        UsageReportManager.getInstance().addReportTask();
    }

    public static Context getContext() {
        return mContext;
    }

    private void initImageLoader() {
        mQueue = Volley.newRequestQueue(mContext);

        // getMemoryClass is the per-app heap limit in megabytes. With 64, the main cache gets
        // 1024*1024*64/8 = 8,388,608 bytes and the small cache gets half of that, 4,194,304.
        int memClass = ((ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        // Held in a static field so the static moveImageCache can reach the full-size cache.
        lruCache = new BitmapLruCache(cacheSize);

        // Lets the loaders read and write the LRU cache by string key; the cast is needed because
        // the raw LruCache hands back Object.
        ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

            @Override
            public void putBitmap(String key, Bitmap value) {
                lruCache.put(key, value);
            }

            @Override
            public Bitmap getBitmap(String key) {
                return (Bitmap) lruCache.get(key);
            }
        };

        final LruCache lruCacheSmall = new BitmapLruCache(cacheSize / 2);
        ImageLoader.ImageCache imageCacheSmall = new ImageLoader.ImageCache() {

            @Override
            public void putBitmap(String key, Bitmap value) {
                lruCacheSmall.put(key, value);
            }

            @Override
            public Bitmap getBitmap(String key) {
                return (Bitmap) lruCacheSmall.get(key);
            }
        };

        // Every loader built with imageCache reads and fills the same entries; the two small
        // loaders do the same with imageCacheSmall.
        imageLoader = new ImageLoader(mQueue, imageCache);
        avatarImageLoader = new AvatarImageLoader(mQueue, imageCache);
        smallImageLoader = new SmallImageLoader(mQueue, imageCacheSmall);

        localImageLoader = new LocalImageLoader(mQueue, imageCache);
        smallLocalImageLoader = new SmallLocalImageLoader(mQueue, imageCacheSmall);
    }

    private static LruCache lruCache;

    /** A bitmap cache whose limit counts bytes, not entries. */
    private static class BitmapLruCache extends LruCache {
        BitmapLruCache(int maxBytes) {
            super(maxBytes);
        }

        /**
         * Weighing each entry by getByteCount makes eviction start once the bitmaps' total bytes
         * pass maxBytes. Every value stored must be a Bitmap, or this cast fails.
         */
        @Override
        protected int sizeOf(Object key, Object value) {
            return ((Bitmap) value).getByteCount();
        }
    }

    /**
     * Re-keys a cached full-size bitmap from source to target, so an image already loaded under
     * one address is found under another without reloading. Both keys are built from the splash
     * screen's recorded width and height, so only entries cached at those bounds match. If nothing
     * is cached under source, the call does nothing.
     */
    public static void moveImageCache(String source, String target) {
        String cacheKeyS = ImageLoader.getCacheKey(source, SplashScreenActivity.screenWidth,
                SplashScreenActivity.screenHeight);
        Object value = lruCache.get(cacheKeyS);
        if (value != null) {
            String cacheKeyT = ImageLoader.getCacheKey(target, SplashScreenActivity.screenWidth,
                    SplashScreenActivity.screenHeight);
            // Putting the target before removing the source keeps the bitmap cached throughout.
            // The removal then takes the source's bytes out of the running total.
            lruCache.put(cacheKeyT, value);
            lruCache.remove(cacheKeyS);
        }

    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static AvatarImageLoader getAvatarImageLoader() {
        return avatarImageLoader;
    }

    public static SmallImageLoader getSmallImageLoader() {
        return smallImageLoader;
    }

    public static SmallLocalImageLoader getSmallLocalImageLoader() {
        return smallLocalImageLoader;
    }

    public static LocalImageLoader getLocalImageLoader() {
        return localImageLoader;
    }


    /**
     * Hands this application to the CrashHandler singleton for its setup; this happens after the
     * image loaders are built.
     */
    private void initErrorHandler() {
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(this);
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }
}
