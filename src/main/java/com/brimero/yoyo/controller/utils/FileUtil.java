package com.brimero.yoyo.controller.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.toolbox.DiskBasedCache;
import com.brimero.yoyo.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's file places and file moves. The app's own folders live in its external files
 * folder (the internal one when there is no external storage): common/ for avatars, camera/ for
 * photos taken, temp/ for compressed uploads and chat/ for chat images.
 */
public class FileUtil {

    /** The target of the last checkAndCopyFile call. */
    public static String tPath;

    private static final AtomicInteger sTempSeq = new AtomicInteger();

    /** True when path names an existing, non-empty file. */
    public static boolean hasFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /** The folder for avatar files; ends with a separator. */
    public static String getCommonFileDir() {
        return getAppDir("common");
    }

    /** The folder for camera photos; ends with a separator. */
    static String getCameraDir() {
        return getAppDir("camera");
    }

    /** A fresh path for one compressed image (a chat image before it is sent). */
    public static String getTempAttPath() {
        return getAppDir("temp") + "att_" + System.currentTimeMillis() + "_" + sTempSeq.incrementAndGet() + ".jpg";
    }

    /** The path for the i-th compressed image of a multi-image upload; reused by the next upload. */
    public static String getTempAttPath(int i) {
        return getAppDir("temp") + "upload_" + i + ".jpg";
    }

    /**
     * The local file of a chat image, named from its URL (the server URL, or "http://&lt;msgId&gt;"
     * before the upload has one), e.g. chat/&lt;md5 of url&gt;.
     */
    public static String getPathFromUrl(String url) {
        return getAppDir("chat") + StringUtil.getMD5Str(url);
    }

    /** The external storage root, or null when it is not mounted. */
    public static String getSDPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Copies src into the DCIM folder of external storage under its own name, and sets tPath to
     * the target. Returns 1 when copied; -1 no external storage; -2 no source file; -3 DCIM folder
     * not creatable; -4 a file of that name exists and overwrite is false; -5 not enough space or
     * the write failed.
     */
    public static int checkAndCopyFile(String src, boolean overwrite) {
        String sd = getSDPath();
        if (sd == null) {
            return -1;
        }
        if (src == null || !new File(src).isFile()) {
            return -2;
        }
        File source = new File(src);
        File dir = new File(sd, "DCIM");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return -3;
        }
        File target = new File(dir, source.getName());
        tPath = target.getAbsolutePath();
        if (target.exists() && !overwrite) {
            return -4;
        }
        if (dir.getUsableSpace() < source.length()) {
            return -5;
        }
        return copyFile(source, target) ? 1 : -5;
    }

    /**
     * A plain image file holding what the image loader fetched for url: the body is taken out of
     * Volley's disk cache (cache/volley, keyed by the URL) into cache/images/&lt;md5&gt;.&lt;ext&gt;.
     * Null when the image is in neither place.
     */
    public static String getAsyncDiskPath(String url) {
        if (url == null) {
            return null;
        }
        Context context = MainApplication.getContext();
        File out = new File(new File(context.getCacheDir(), "images"), StringUtil.getMD5Str(url) + "." + extensionOf(url, "jpg"));
        DiskBasedCache cache = new DiskBasedCache(new File(context.getCacheDir(), "volley"));
        cache.initialize();
        Cache.Entry entry = cache.get(Request.Method.GET + ":" + url); // Volley keys a GET by method and URL
        if (entry == null || entry.data == null || entry.data.length == 0) {
            return hasFile(out.getAbsolutePath()) ? out.getAbsolutePath() : null;
        }
        out.getParentFile().mkdirs();
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                os.write(entry.data);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            Log.e("FileUtil", "cached image not written: " + e);
            out.delete();
            return null;
        }
        return out.getAbsolutePath();
    }

    /** Opens the system installer for the APK file at path. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("FileUtil", "no installer: " + e);
        }
    }

    /** An ACTION_VIEW intent for the file, typed from its extension (any type when unknown). */
    public static Intent openFile(String path) {
        File file = new File(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(file.getName(), "").toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        return intent;
    }

    /** Moves src to dst (replacing dst); false when src is missing or the move is refused. */
    public static boolean rename(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        File from = new File(src);
        if (!from.exists()) {
            return false;
        }
        File to = new File(dst);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        return from.renameTo(to);
    }

    /** Copies src over dst; false when src can't be read or dst can't be written. */
    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("FileUtil", "copy " + src + " -> " + dst + " failed: " + e);
            dst.delete();
            return false;
        }
    }

    private static String getAppDir(String name) {
        Context context = MainApplication.getContext();
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The extension of the last path segment ("a/b.PNG?x=1" gives "PNG"), or def. */
    private static String extensionOf(String name, String def) {
        String path = name;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        path = path.substring(path.lastIndexOf('/') + 1);
        int dot = path.lastIndexOf('.');
        return dot >= 0 && dot < path.length() - 1 ? path.substring(dot + 1) : def;
    }
}
