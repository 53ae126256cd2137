/*
 * Calls View.postOnAnimation, which runs the Runnable on the next animation frame; the annotation
 * marks it as API level 16 code.
 */
package com.brimero.yoyo.controller.utils.album;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(final View v,final Runnable r) {
		v.postOnAnimation(r);
	}
}
