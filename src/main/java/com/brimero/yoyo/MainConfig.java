package com.brimero.yoyo;

public class MainConfig {

    public static boolean isTestService = true;
    public static String newBaseUrl = "";
    public static boolean sendCrashMail = false;

    /** The server's origin: the system property yoyo.server (e.g. http://127.0.0.1:8080) replaces the given one. */
    public static String host(String fixed) {
        return System.getProperty("yoyo.server", fixed);
    }

    static {

        if (isTestService) {
            newBaseUrl = host("http://203.0.113.10") + "/community_door/index.php/Api";

        } else {
            newBaseUrl = host("http://203.0.113.10") + "/community_door/index.php/Api";
        }
    }
}
