/*
 * Holds one album folder's display name, its image items, and a count that AlbumHelper raises once
 * per added item.
 */
package com.brimero.yoyo.controller.utils.album;

import java.util.ArrayList;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public ArrayList<ImageItem> imageList;

	public ImageBucket(String bucketName, ArrayList<ImageItem> imageList) {
		this.bucketName = bucketName;
		this.imageList = imageList;
	}
}
