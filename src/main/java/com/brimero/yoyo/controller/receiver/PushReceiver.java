/*
 * Each callback's arguments go unchanged to the PushController singleton, except the Context,
 * which is dropped. The receiver keeps no state and returns once the controller call returns.
 */
package com.brimero.yoyo.controller.receiver;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.brimero.yoyo.controller.custom.PushController;

/**
 * Receives from the push service and hands each callback to PushController.
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// errorCode is not checked here; the controller gets it as given.
		PushController.getInstance().onBind(errorCode, appid, userId, channelId, requestId);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		PushController.getInstance().onUnbind(errorCode, requestId);
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		PushController.getInstance().onMessage(message, customContentString);
	}
}
