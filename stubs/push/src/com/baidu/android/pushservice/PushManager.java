/*
 * Stand-in for Baidu's push SDK (com.baidu.android.pushservice), whose jar can't be had. It is
 * compiled into the app. It has no server: PushManager answers bind and unbind itself, and
 * messages reach the app's PushMessageReceiver as a broadcast that anyone in the run can send.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;
import java.util.UUID;

/**
 * startWork binds: the result (the ids of this install, kept across runs) goes to the app's
 * receiver as a METHOD_BIND broadcast. stopWork answers with a METHOD_UNBIND broadcast.
 */
public final class PushManager {

    private static final String PREFS = "baidu_push_stand_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CHANNEL_ID = "channel_id";

    private PushManager() {
    }

    /**
     * @param loginType 0 (api key) is the only type the app uses
     * @param apiKey an empty key gives a bind error
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Context app = context.getApplicationContext();
        Intent intent = resultIntent(app, PushConstants.METHOD_BIND);
        if (apiKey == null || apiKey.length() == 0) {
            intent.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_PARAMS);
        } else {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String userId = prefs.getString(KEY_USER_ID, null);
            String channelId = prefs.getString(KEY_CHANNEL_ID, null);
            if (userId == null || channelId == null) {
                Random random = new Random();
                userId = String.valueOf(100000000000000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000000000000L);
                channelId = String.valueOf(1000000000000000000L + (random.nextLong() & Long.MAX_VALUE) % 8000000000000000000L);
                prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_CHANNEL_ID, channelId).commit();
            }
            intent.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_SUCCESS);
            intent.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf(apiKey.hashCode() & Integer.MAX_VALUE));
            intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
            intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
        }
        app.sendBroadcast(intent);
    }

    public static void stopWork(Context context) {
        Context app = context.getApplicationContext();
        Intent intent = resultIntent(app, PushConstants.METHOD_UNBIND);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_SUCCESS);
        app.sendBroadcast(intent);
    }

    private static Intent resultIntent(Context app, String method) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, method);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        return intent;
    }
}
