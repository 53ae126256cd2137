package com.brimero.yoyo.controller.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.model.dao.ConfigDao;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncLocalSmallImageLoader implements Handler.Callback {
	/**
	 * A soft cache for photos.
	 */
	private final ConcurrentHashMap<String, BitmapHolder> mBitmapCache = new ConcurrentHashMap<String, BitmapHolder>();
	private final ConcurrentHashMap<ImageView, String> mPendingRequests = new ConcurrentHashMap<ImageView, String>();
	private final Handler mMainThreadHandler = new Handler(this);
	/** Thread responsible for loading photos from files. Created upon
	 * the first request.
	 */
	private LoaderThread mLoaderThread;
	/** A gate to make sure we only send one instance of MESSAGE_REQUEST_LOADING at a time */
	private boolean mLoadingRequested;
	/** Flag indicating if the image loading is paused. */
	private boolean mPaused;
	private static final int MESSAGE_REQUEST_LOADING = 1;
	private static final int MESSAGE_PHOTOS_LOADED = 2;
	private static final String LOADER_THREAD_NAME = "AsyncImageLoader";
	private static AsyncLocalSmallImageLoader instance = null;
	/** The callback of each view's latest load, called when that view's photo is shown. */
	private final ConcurrentHashMap<ImageView, IFinishedAnimCallback> mCallbacks = new ConcurrentHashMap<ImageView, IFinishedAnimCallback>();

	private static int mDefaultResourceId;

	public void clear(long id) {
		mBitmapCache.remove(String.valueOf(id));
	}

	public static interface IFinishedAnimCallback {
		public void finishedLoaded(ImageView iv);
	}

	/**
	 * A holder for a SoftReference. Also just maintain a state to avoid
	 * requesting the same thumbnail more than once.
	 */
	private static class BitmapHolder {
        private final static int NEEDED = 0;
        private final static int LOADING = 1;
        private final static int LOADED = 2;
        int state;
        SoftReference<Bitmap> bitmapRef;
        
    }

	/**
	 * Constructor.
	 * 
	 * @param context content context
	 */
	private AsyncLocalSmallImageLoader(Context context, int defaultResourceId) {
		mDefaultResourceId = defaultResourceId;
	}

	public static AsyncLocalSmallImageLoader getInstance(int defaultResourceId) {

		synchronized (ConfigDao.class) {
			if (instance == null) {
				instance = new AsyncLocalSmallImageLoader(MainApplication.getContext(), defaultResourceId);
			}
			else
				mDefaultResourceId = defaultResourceId;
		}

		return instance;
	}

	/**
	 * Load photo into the supplied image view. If the photo is already cached,
	 * it is displayed immediately. Otherwise a request is sent to load the
	 * photo from its file.
	 */
	public void loadPhoto(ImageView view, String url, IFinishedAnimCallback cb) {
		mCallbacks.put(view, cb);
		boolean loaded = false;
		if (url != null && !url.equals("")) {
			loaded = loadCachedPhoto(view, url);
			if (loaded) {
				mPendingRequests.remove(view);
				mCallbacks.remove(view).finishedLoaded(view);
			}
			else {
				mPendingRequests.put(view, url);
				if (!mPaused) {
					requestLoading();
				}
			}
		}
		else {
			view.setImageResource(mDefaultResourceId);
			mPendingRequests.remove(view);
			mCallbacks.remove(view).finishedLoaded(view);
		}
	}

	public void removeCache(String url) {
		mBitmapCache.remove(url);
	}

	/**
	 * Checks if the photo is present in cache. If so, sets the photo on the
	 * view.
	 * 
	 * @return false if the photo needs to be (re)loaded from the provider.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private synchronized boolean loadCachedPhoto(ImageView view, String url) {
		BitmapHolder holder = mBitmapCache.get(url);
		if (holder == null) {
			holder = new BitmapHolder();
			mBitmapCache.put(url, holder);
		}
		else if (holder.state == BitmapHolder.LOADED) {
			if (holder.bitmapRef == null) {
				// Loading finished without a bitmap, so show the
				// default image.
				if(mDefaultResourceId != 0)
					view.setImageResource(mDefaultResourceId);
				view.setTag(null);
				return true;
			}

			Bitmap bitmap = holder.bitmapRef.get();
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				return true;
			}
		}
		view.setImageResource(mDefaultResourceId);
		holder.state = BitmapHolder.NEEDED;
		return false;
	}

	/**
	 * Stops loading images, kills the image loader thread and clears all
	 * caches.
	 */
	public void stop() {
		pause();

		if (mLoaderThread != null) {
			mLoaderThread.quit();
			mLoaderThread = null;
		}

		mPendingRequests.clear();
		mCallbacks.clear();
		mBitmapCache.clear();
	}

	public void clear() {
		mPendingRequests.clear();
		mCallbacks.clear();
		mBitmapCache.clear();
	}

	/**
	 * Temporarily stops loading images.
	 */
	public void pause() {
		mPaused = true;
	}

	/**
	 * Resumes loading of photos.
	 */
	public void resume() {
		mPaused = false;
		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	/**
	 * Sends a request to the UI thread to load photos.
	 */
	private void requestLoading() {
		if (!mLoadingRequested) {
			mLoadingRequested = true;
			mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
		}
	}

	/**
	 * Processes requests on the main thread.
	 */
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
			case MESSAGE_REQUEST_LOADING: {
				mLoadingRequested = false;
				if (!mPaused) {
					if (mLoaderThread == null) {
						mLoaderThread = new LoaderThread();
						mLoaderThread.start();
					}
					mLoaderThread.requestLoading();
				}
				break;
			}
			case MESSAGE_PHOTOS_LOADED: {
				if (!mPaused) {
					processLoadedImages();
				}
				break;
			}
			default:
				handled = false;
		}
		return handled;
	}

	/**
	 * Goes over pending loading requests and displays loaded photos. If some of
	 * the photos still haven't been loaded, sends another request for image
	 * loading.
	 */
	private void processLoadedImages() {
		Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
		while (iterator.hasNext()) {
			ImageView view = iterator.next();
			String url = mPendingRequests.get(view);
			boolean loaded = loadCachedPhoto(view, url);
			if (loaded) {
				iterator.remove();
				mCallbacks.remove(view).finishedLoaded(view);
			}
		}

		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	/**
	 * The thread that performs loading of photos from files.
	 */
	private class LoaderThread extends HandlerThread implements Handler.Callback {
		private Handler mLoaderThreadHandler;
		private final ArrayList<String> mUrls = new ArrayList<String>();
		private final ArrayList<String> mPhotoIdsAsStrings = new ArrayList<String>();

		public LoaderThread() {
			super(LOADER_THREAD_NAME);
		}

		/**
		 * Sends a message to this thread to load requested photos.
		 */
		public void requestLoading() {
			if (mLoaderThreadHandler == null) {
				mLoaderThreadHandler = new Handler(getLooper(), this);
			}
			mLoaderThreadHandler.sendEmptyMessage(0);
		}

		/**
		 * Receives the above message, loads photos and then sends a message to
		 * the main thread to process them.
		 */
		public boolean handleMessage(Message msg) {
			loadPhotosFromDatabase();
			return true;
		}

		private void loadPhotosFromDatabase() {
			obtainPhotoIdsToLoad(mUrls, mPhotoIdsAsStrings);

			int count = mUrls.size();
			if (count != 0) {
				Bitmap bitmap;
				String url;
				for (int i = 0; i < count; i++) {
					url = mPhotoIdsAsStrings.get(i);
					bitmap = loadThumbnaiDrawable(url);
					cacheBitmap(url, bitmap);
					mUrls.remove(url);
					// Ask the UI thread to process loaded photos
					mMainThreadHandler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
				}

				// Mark those that remain as loaded without a bitmap
				count = mUrls.size();
				for (int i = 0; i < count; i++) {
					cacheBitmap(mUrls.get(i), null);
				}
			}
		}
	}

	private synchronized void cacheBitmap(String url, Bitmap bitmap) {
		if (mPaused) {
			return;
		}

		BitmapHolder holder = mBitmapCache.get(url);
		if (holder == null) {
			holder = new BitmapHolder();
			mBitmapCache.put(url, holder);
		}

		holder.state = BitmapHolder.LOADED;
		if (bitmap != null) {
			holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
		}
	}

	/**
	 * Retrieves the paths of photos that should be loaded and stores them in
	 * the supplied lists.
	 * 同一个url只会加载一次
	 */
	private synchronized void obtainPhotoIdsToLoad(ArrayList<String> photoUrls, ArrayList<String> photoIdsAsStrings) {
		photoUrls.clear();
		photoIdsAsStrings.clear();
		Collection<String> values = mPendingRequests.values();
		for (String url : values) {
			BitmapHolder holder = mBitmapCache.get(url);
			if (holder != null && holder.state == BitmapHolder.NEEDED) {
				// Assuming the request will be successful, swap in a
				// LOADING bitmap. We defer loading the bitmap until
				// the request is fulfilled.
				holder.state = BitmapHolder.LOADING;
				photoUrls.add(url);
				photoIdsAsStrings.add(url);
			}
		}
	}

	private Bitmap loadThumbnaiDrawable(String path) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtil.readBitmapFromFile(path, 200);
		}
		catch(Exception e) {
			Log.d("Exception", e.toString());
		}
		
		return bitmap;
	}
}
