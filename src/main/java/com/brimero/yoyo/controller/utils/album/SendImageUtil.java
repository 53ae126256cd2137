/*
 * Keeps the app-wide selection of chosen images in a static list, plus a single-select flag.
 * clear, getUri and removeItem send a local "ACTION_PHOTOS_CHANGED" broadcast after changing the
 * list. addItem and clearAndAddAll change it without sending one. It also wraps BitmapUtil to load
 * the small and large bitmaps for an image path.
 */
package com.brimero.yoyo.controller.utils.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.controller.utils.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SendImageUtil {
	public static final int MAX_SIZE = 9;
	private static boolean isSingleSelect = false;
	
	public static Bitmap revisionImageSize(String picturePath)
			throws IOException {
	   
		return BitmapUtil.readBitmapFromFile(picturePath, 200);
	}
	public static Bitmap revisionImageBigSize(String picturePath)
			throws IOException {
		return BitmapUtil.readBigBitmapFromFile(picturePath);
	}
	 
	
	public static void clear() {
		// The broadcast goes out only when the list exists, even if it was already empty.
		if(tempSelectBitmap !=null) {
			tempSelectBitmap.clear();
			Intent intent = new Intent("ACTION_PHOTOS_CHANGED");
			LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
		}
	}
	/**
	 * Returns a file Uri for the first selected image and then clears the whole selection, so a
	 * second call returns null.
	 */
	public static Uri getUri(Context context) {
		Uri uri;
		if(isEmpty()) {
			uri = null;
		}else {
			 uri = Uri.fromFile(new File(SendImageUtil.getItems().get(0).getImagePath()));
		     
			if(tempSelectBitmap !=null) {
				tempSelectBitmap.clear();
				Intent intent = new Intent("ACTION_PHOTOS_CHANGED");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
 
		return uri;
	}
	
	
	
	 
	private static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
 

	/**
	 * Adds without checking MAX_SIZE or duplicates.
	 */
	public static void addItem(ImageItem item) {
		tempSelectBitmap.add(item);
	}
	public static void removeItem(int index) {
		tempSelectBitmap.remove(index);
		Intent intent = new Intent("ACTION_PHOTOS_CHANGED");
		LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
	}
	public static boolean isEmpty() {
		return tempSelectBitmap == null || tempSelectBitmap.isEmpty();
	}
	public static int getItemSize() {
		return tempSelectBitmap == null ? 0 : tempSelectBitmap.size();
	}
	/**
	 * True only when the size is exactly MAX_SIZE, which is 9.
	 */
	public static boolean isFull() {
		return tempSelectBitmap != null && tempSelectBitmap.size() == MAX_SIZE;
	}
	public static ArrayList<ImageItem> getItems() {
		return tempSelectBitmap;
	}
	


	/**
	 * When the list exists, its contents are replaced in place, so later changes to checkedList do
	 * not reach the selection.
	 */
	public static void clearAndAddAll(ArrayList<ImageItem> checkedList) {
		if(tempSelectBitmap != null) {
			tempSelectBitmap.clear();
			tempSelectBitmap.addAll(checkedList);
		}else {
			tempSelectBitmap = checkedList;
		}
	} 
    public static boolean isSingleSelect() {
    	return isSingleSelect;
    }
    public static void setIsSingleSelect(boolean isSingleSelect) {
    	SendImageUtil.isSingleSelect = isSingleSelect;
    }

}
