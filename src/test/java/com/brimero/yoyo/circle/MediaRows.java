/*
 * Serves in-memory photo rows through a ContentProvider. addPhoto writes a small real JPEG to disk
 * and pushes its row onto the front of the static ROWS list. query copies every row into a cursor
 * limited to the requested columns. call records a path under a newly numbered content uri in the
 * static SCANNED map and returns that uri. Both collections are static, so they outlive any
 * provider instance, and nothing here clears them.
 */
package com.brimero.yoyo.circle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The device's photos as MediaStore lists them (registered for its authority): rows added by the test, newest first. */
public class MediaRows extends ContentProvider {

    /**
     * Newest first, because addPhoto inserts at index 0; a caller that needs an empty list has to
     * clear it itself.
     */
    public static final List<ContentValues> ROWS = new ArrayList<>();
    /** Files handed to MediaStore.scanFile (a camera intent's file:// output), by the content uri given back. */
    public static final Map<Uri, String> SCANNED = new HashMap<>();

    /** A real JPEG file in dir, listed in the album bucket; later photos are newer. */
    public static String addPhoto(File dir, String bucket, int id) throws Exception {
        dir.mkdirs();
        File file = new File(dir, "IMG_" + id + ".jpg");
        writeJpeg(file, id);
        ContentValues row = new ContentValues();
        row.put(Media._ID, "" + id);
        row.put(Media.DATA, file.getAbsolutePath());
        row.put(Media.BUCKET_DISPLAY_NAME, bucket);
        // BUCKET_ID is derived from the bucket name's hashCode, so photos added under the same
        // name share one album. DATE_TAKEN grows by 1000 ms per id, so id 2 is one second newer
        // than id 1.
        row.put(Media.BUCKET_ID, "" + bucket.hashCode());
        row.put(Media.DATE_TAKEN, 1700000000000L + id * 1000L);
        row.put(Media.ORIENTATION, 0);
        ROWS.add(0, row);
        return file.getAbsolutePath();
    }

    /** A small picture, as a camera writes it. */
    public static void writeJpeg(File file, int id) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // A single red pixel in the top row, at column id % 64, keeps pictures apart: ids 1 and 2
        // mark columns 1 and 2, while id 65 repeats id 1's image.
        image.setRGB(id % 64, 0, 0xff0000);
        ImageIO.write(image, "jpg", file);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Ignores uri, selection, args and sortOrder, so every row comes back in ROWS order;
        // ContentValues.get yields null for a requested column the row lacks. Projection must not
        // be null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : ROWS) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Ignores method and extras. Ids count up from 1000 by the number already scanned: the
        // first path gets .../media/1000 and the next .../1001, even if the same path is passed
        // twice.
        Uri uri = Uri.parse("content://media/external/images/media/" + (1000 + SCANNED.size()));
        SCANNED.put(uri, arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uri);
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
