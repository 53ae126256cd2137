package com.brimero.yoyo.controller.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding picture files at a bounded size, turned upright from their EXIF orientation.
 */
public class BitmapUtil {

    private static final int UPLOAD_MAX_SIDE = 1280;
    private static final int UPLOAD_MAX_BYTES = 200 * 1024;
    private static final int BIG_MAX_SIDE = 2048;

    /**
     * Compresses the picture at src into a JPEG at dst (dst may be src): at most 1280 px on the
     * longer side, upright, quality lowered from 90 in steps of 10 (not below 40) until it is
     * under 200 KB. Throws IllegalArgumentException when src is not a readable picture and
     * IllegalStateException when dst can't be written.
     */
    public static void getImage(String src, String dst) {
        Bitmap bitmap = decode(src, UPLOAD_MAX_SIDE, false);
        if (bitmap == null) {
            throw new IllegalArgumentException("not a readable picture: " + src);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() > UPLOAD_MAX_BYTES && quality > 40) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        bitmap.recycle();
        File out = new File(dst);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                bos.writeTo(os);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + dst, e);
        }
    }

    /** A thumbnail: scaled down by powers of two while the shorter side stays at least size px. Null if unreadable. */
    public static Bitmap readBitmapFromFile(String path, int size) {
        return decode(path, size, true);
    }

    /** The picture for full-screen viewing: at most 2048 px on the longer side. Null if unreadable. */
    public static Bitmap readBigBitmapFromFile(String path) {
        return decode(path, BIG_MAX_SIDE, false);
    }

    /**
     * Decodes path scaled by a power of two: with minSide, the largest scale keeping the shorter
     * side at least limit; otherwise the smallest scale bringing the longer side to at most limit.
     */
    private static Bitmap decode(String path, int limit, boolean minSide) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (minSide) {
            int shorter = Math.min(opts.outWidth, opts.outHeight);
            while (shorter / (sample * 2) >= limit) {
                sample *= 2;
            }
        } else {
            int longer = Math.max(opts.outWidth, opts.outHeight);
            while (longer / sample > limit) {
                sample *= 2;
            }
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            Log.e("BitmapUtil", "out of memory decoding " + path);
            return null;
        }
        return bitmap == null ? null : upright(bitmap, path);
    }

    private static Bitmap upright(Bitmap bitmap, String path) {
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
