package com.brimero.yoyo.controller.utils;

/**
 * The version lookup under the name CheckUpdateUtils uses; the rest of the app calls AppUtils.
 */
public class PackageUtil {

    public static int getVersionCode() {
        return AppUtils.getVersionCode();
    }
}
