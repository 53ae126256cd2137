/*
 * Describes one media-store image by id, file path, capture date and orientation. The small bitmap
 * is loaded once and cached, while the large one is reloaded on every call. Equality and hashing
 * use imageId alone.
 */
package com.brimero.yoyo.controller.utils.album;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class ImageItem implements Serializable {

	public String imageId;

	public String imagePath;

	public Date dateTaken;

	public int orientation;

	private Bitmap bitmap;

	public ImageItem(final String imageId, final String imagePath,
			final Date dateTaken, final int orientation) {
		this.imageId = imageId;
		this.imagePath = imagePath;
		this.dateTaken = dateTaken;
		this.orientation = orientation;
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * On success the result is cached; on IOException it returns null and retries on the next
	 * call.
	 */
	public Bitmap getBitmap() {
		if (null == bitmap) {
			try {
				bitmap = SendImageUtil.revisionImageSize(imagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	/**
	 * Not cached: every call decodes the file again through SendImageUtil.
	 */
	public Bitmap getBigBitmap() {
		Bitmap bitmap = null;
		try {
			bitmap = SendImageUtil.revisionImageBigSize(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	@Override
	public boolean equals(Object o) {

		// Items built from separate queries for the same image compare equal, so contains and
		// remove on lists of items match by id.
		if(o instanceof ImageItem  && imageId.equals(((ImageItem)o).imageId) ) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return imageId.hashCode();
	}

}
