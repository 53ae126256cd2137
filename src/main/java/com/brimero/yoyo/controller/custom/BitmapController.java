/*
 * Makes converted copies of images at temporary attachment paths and reports the new paths. The
 * async methods each start a new thread, call the matching synchronous getter and pass its result
 * to onCallback from BaseController. The getters can also be called directly. If converting an
 * image throws, the original path is used in its place, so callers always get a usable path for
 * each non-null input.
 */
package com.brimero.yoyo.controller.custom;

import com.brimero.yoyo.controller.utils.BitmapUtil;
import com.brimero.yoyo.controller.utils.FileUtil;
import com.brimero.yoyo.controller.utils.SimpleCallback;
import com.brimero.yoyo.controller.utils.album.ImageItem;

import java.util.List;

public class BitmapController extends BaseController{
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static BitmapController bitmapController = null;

    public static BitmapController getInstance() {
        if (bitmapController == null) {
            bitmapController = new BitmapController();
        }
        return bitmapController;
    }

    /**
     * 缩略图
     *
     * @param itemList 图片列表
     * @param callback 回调函数
     */
    public void handleBitmaps(final List<ImageItem> itemList, final SimpleCallback callback) {
        // The conversion runs off the calling thread. The callback receives the array from
        // getTempPaths, which is null when itemList is null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] tempPaths = getTempPaths(itemList);
                onCallback(callback, tempPaths);
            }
        }).start();
    }

    /**
     * 缩略图
     *
     * @param path     图片路径
     * @param callback 回调函数
     */
    public void handleBitmaps(final String path, final SimpleCallback callback) {
        // The callback gets the converted path, the original path if conversion failed, or null
        // for a null path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String tempPath = getTempPaths(path);
                onCallback(callback, tempPath);
            }
        }).start();
    }

    /**
     * 缩略图
     *
     * @param path     图片路径
     * @param callback 回调函数
     */
    public void handleMessageBitmaps(final String path, final SimpleCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String tempPath = getMessageTempPaths(path);
                onCallback(callback, tempPath);
            }
        }).start();
    }

    /**
     * Takes the same steps as getTempPaths(String). A null path gives null, and any exception
     * while converting falls back to the original path.
     */
    public String getMessageTempPaths(String path) {
        String tempPath = null;
        if (path == null) {
            tempPath = null;
        } else {
            try {
                tempPath = FileUtil.getTempAttPath();
                BitmapUtil.getImage(path, tempPath);
            } catch (Exception e) {
                tempPath = path;
            }
        }
        return tempPath;
    }

    /**
     * The result lines up by index with items. For example, with three items, slot 1 holds
     * FileUtil.getTempAttPath(1), or item 1's own path if getImage throws. A null list gives null
     * and an empty list gives an empty array.
     */
    public String[] getTempPaths(List<ImageItem> items) {
        String[] tempPaths = null;
        if (items != null) {
            tempPaths = new String[items.size()];
            for (int i = 0; i < tempPaths.length; i++) {
                try {
                    // generateTempPath fills the slot before conversion, and the catch replaces it
                    // with the original path.
                    String tempPath = generateTempPath(tempPaths, i);
                    BitmapUtil.getImage(items.get(i).getImagePath(), tempPath);
                } catch (Exception e) {
                    tempPaths[i] = items.get(i).getImagePath();
                }
            }
        }

        return tempPaths;
    }

    public String getTempPaths(String path) {
        String tempPath = null;
        if (path == null) {
            tempPath = null;
        } else {
            try {
                tempPath = FileUtil.getTempAttPath();
                BitmapUtil.getImage(path, tempPath);
            } catch (Exception e) {
                tempPath = path;
            }
        }
        return tempPath;
    }

    /**
     * Writes the path into slot i as well as returning it, so the array holds the target path even
     * before the image is written.
     */
    private String generateTempPath(String[] tempPaths, int i) {
        String path = FileUtil.getTempAttPath(i);
        tempPaths[i] = path;
        return path;
    }
}
