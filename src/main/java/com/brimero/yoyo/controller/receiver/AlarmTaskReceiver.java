/*
 * Handles broadcasts: when the action equals the usage report action, it asks the usage report
 * manager singleton to report hits. Any other action, including a null action, is ignored.
 */
package com.brimero.yoyo.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.brimero.yoyo.usage.UsageReportManager;

public class AlarmTaskReceiver extends BroadcastReceiver {
	public static PowerManager.WakeLock mWakeLock = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (UsageReportManager.REPORT_ACTION.equals(action)) { // 定时同步操作
			UsageReportManager.getInstance().reportHits();
		}
	}
}
