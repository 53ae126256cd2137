package com.brimero.yoyo;

public class MainConfig {

    public static boolean isTestService = true;
    public static String newBaseUrl = "";
    public static boolean sendCrashMail = false;

    static {

        if (isTestService) {
            newBaseUrl = "http://203.0.113.10/community_door/index.php/Api";

        } else {
            newBaseUrl = "http://203.0.113.10/community_door/index.php/Api";
        }
    }
}
