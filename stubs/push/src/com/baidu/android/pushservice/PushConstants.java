/*
 * Stand-in for Baidu's push SDK (com.baidu.android.pushservice), whose jar can't be had. It is
 * compiled into the app. It has no server: PushManager answers bind and unbind itself, and
 * messages reach the app's PushMessageReceiver as a broadcast that anyone in the run can send.
 */
package com.baidu.android.pushservice;

/**
 * Actions and extras of the broadcasts the stand-in delivers to the app's receiver.
 * A push message: action ACTION_MESSAGE with EXTRA_PUSH_MESSAGE_STRING (and optionally
 * EXTRA_CUSTOM_CONTENT), sent to the app's package.
 */
public final class PushConstants {

    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    /** On ACTION_RECEIVE: METHOD_BIND or METHOD_UNBIND. */
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";

    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";

    public static final int ERROR_SUCCESS = 0;
    /** startWork without an api key. */
    public static final int ERROR_PARAMS = 30602;

    private PushConstants() {
    }
}
