/*
 * Shows a remote image in an ImageView by handing its url to one of the app's ImageLoaders at
 * screen size and reacting to the listener that loader calls back. setImageUrl either keeps the
 * current load or calls loadImage, which cancels the previous container and records a fresh
 * listener in mCurrentListener so that late callbacks from earlier loads are ignored. A bitmap
 * given to setBitmap is used by one load only, as a placeholder and as the fallback on failure.
 * Detaching cancels a load still in progress, and attaching starts it again. onMeasure can derive
 * the height from the image's proportions.
 */
package com.brimero.yoyo.controller.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.brimero.yoyo.view.activity.SplashScreenActivity;

/**
 * An ImageView that shows the image at a url through an ImageLoader. Images are asked for at
 * screen size, the size MainApplication.moveImageCache looks up. While the image loads the
 * default image (or a bitmap given to setBitmap) shows; if it fails, the error image.
 */
public class NetworkImageView extends ImageView {

    public interface NetworkImageViewLoaded {
        void onBitmapLoaded(Bitmap bitmap);

        void onBitmapLoadError(VolleyError error);
    }

    /**
     * mUrl and mImageLoader describe the image last asked for; loadImage reads both.
     */
    private String mUrl;
    private ImageLoader mImageLoader;
    private NetworkImageViewLoaded mLoaded;
    private int mDefaultImageId;
    private int mErrorImageId;
    private boolean mNeedHoldWidth;
    private Bitmap mPresetBitmap;

    /**
     * mImageContainer is the container of the current load and is null after a cancel;
     * mCurrentListener is the only listener whose callbacks count; mLoading is true from the start
     * of a load until it delivers a bitmap or fails.
     */
    private ImageContainer mImageContainer;
    private ImageListener mCurrentListener;
    private Bitmap mLoadedBitmap;
    private boolean mLoading;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the image at url. loaded (may be null) hears of the bitmap or the failure. A url
     * already shown or on its way with the same loader is not asked for again.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, NetworkImageViewLoaded loaded) {
        mLoaded = loaded;
        // No reload for the same url and loader when its bitmap is shown or still coming and no
        // preset is waiting; a preset forces a reload so it replaces the default image. A null url
        // never matches. mLoaded is replaced first, so a load still running reports to the new
        // listener.
        if (mImageContainer != null && mPresetBitmap == null && imageLoader == mImageLoader
                && url != null && url.equals(mUrl) && (mLoading || mLoadedBitmap != null)) {
            if (!mLoading && loaded != null) {
                loaded.onBitmapLoaded(mLoadedBitmap);
            }
            return;
        }
        mUrl = url;
        mImageLoader = imageLoader;
        loadImage();
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /** When set, the view keeps its width and takes the height that the image's proportions give. */
    public void setNeedHoldWith(boolean needHoldWith) {
        // onMeasure reads this flag, so a change needs a new layout pass.
        if (mNeedHoldWidth != needHoldWith) {
            mNeedHoldWidth = needHoldWith;
            requestLayout();
        }
    }

    /**
     * Shows bitmap now; the next setImageUrl keeps it in place of the default image until the
     * url's image arrives, and keeps it if that fails.
     */
    public void setBitmap(Bitmap bitmap) {
        // loadImage clears the field when it starts, so the bitmap lasts for exactly one load.
        mPresetBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    private void loadImage() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        mCurrentListener = null;
        mLoadedBitmap = null;
        mLoading = false;
        // The final local lets this load's listener keep its preset even after the field is
        // cleared or set again.
        final Bitmap preset = mPresetBitmap;
        mPresetBitmap = null;

        // With nothing to load, a preset stays on screen, otherwise the default image shows, and
        // loaded hears an empty VolleyError.
        if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
            if (preset == null) {
                showDefaultImage();
            }
            if (mLoaded != null) {
                mLoaded.onBitmapLoadError(new VolleyError());
            }
            return;
        }

        ImageListener listener = new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // A listener from a cancelled or replaced load is no longer mCurrentListener and
                // is ignored.
                if (this != mCurrentListener) {
                    return;
                }
                // A null bitmap is the immediate pending reply a loader gives before the image
                // arrives; the preset or default image fills the gap and mLoading stays true.
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    mLoading = false;
                    mLoadedBitmap = bitmap;
                    setImageBitmap(bitmap);
                    if (mLoaded != null) {
                        mLoaded.onBitmapLoaded(bitmap);
                    }
                } else if (preset != null) {
                    setImageBitmap(preset);
                } else {
                    showDefaultImage();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (this != mCurrentListener) {
                    return;
                }
                mLoading = false;
                // A preset stays on failure; with no error image set, whatever is showing stays.
                if (preset == null && mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
                if (mLoaded != null) {
                    mLoaded.onBitmapLoadError(error);
                }
            }
        };
        // Both fields are set before get, because a cached bitmap is delivered synchronously
        // inside get; set afterwards, mLoading would be turned back to true and the stale check
        // would drop the reply.
        mCurrentListener = listener;
        mLoading = true;
        mImageContainer = mImageLoader.get(mUrl, listener, getMaxImageWidth(), getMaxImageHeight());
    }

    private void showDefaultImage() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    /**
     * The screen width recorded by SplashScreenActivity when it is above 0, otherwise the
     * display's width.
     */
    private int getMaxImageWidth() {
        if (SplashScreenActivity.screenWidth > 0) {
            return SplashScreenActivity.screenWidth;
        }
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int getMaxImageHeight() {
        if (SplashScreenActivity.screenHeight > 0) {
            return SplashScreenActivity.screenHeight;
        }
        return getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A load that was stopped when the view left the window starts again.
        if (mImageContainer == null && mImageLoader != null && !TextUtils.isEmpty(mUrl)) {
            loadImage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a load still in progress is cancelled; a finished one keeps its container, so
        // onAttachedToWindow does not load it again.
        if (mLoading && mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
            mCurrentListener = null;
            mLoading = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        // Only when hold-width is on, there is a drawable, and the parent has not fixed the
        // height.
        if (!mNeedHoldWidth || drawable == null || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        // For example, a measured width of 300 with no padding and a 200x100 drawable gives 300 *
        // 100 / 200 = 150; an AT_MOST limit of 120 then caps it at 120.
        int height = contentWidth * dh / dw + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }
}
