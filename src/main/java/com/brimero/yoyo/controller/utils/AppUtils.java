package com.brimero.yoyo.controller.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.model.dao.ConfigDao;

import java.security.SecureRandom;
import java.util.List;

/**
 * Facts about the app and the device for requests and usage reports.
 */
public class AppUtils {

    /**
     * The device IMEI. Where it can't be read (no phone, no permission, or Android 10+ which
     * refuses it to apps) a random 15-digit number is made once and kept in ConfigDao, so the
     * device keeps one id.
     */
    public static String getIMEI() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) MainApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            Log.d("AppUtils", "IMEI not readable: " + e);
        }
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        ConfigDao config = ConfigDao.getInstance();
        imei = config.getRandomIMEI();
        if (TextUtils.isEmpty(imei)) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder(15);
            for (int i = 0; i < 15; i++) {
                sb.append(random.nextInt(10));
            }
            imei = sb.toString();
            config.setRandomIMEI(imei);
        }
        return imei;
    }

    /** The manifest's versionCode, 0 if the package can't be read. */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** The manifest's versionName, "" if the package can't be read. */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVendor() {
        return Build.MANUFACTURER;
    }

    public static String getDevice() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** True when a process of this package is running in the foreground. */
    public static boolean isAppOnForeground(String packageName) {
        ActivityManager am = (ActivityManager) MainApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /** True when the top activity of the front task is of this class (full name). */
    public static boolean isTaskOnTop(String className) {
        ActivityManager am = (ActivityManager) MainApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
            return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                    && className.equals(tasks.get(0).topActivity.getClassName());
        } catch (SecurityException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo() {
        Context context = MainApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
