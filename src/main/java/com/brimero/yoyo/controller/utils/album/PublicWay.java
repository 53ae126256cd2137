/*
 * Shared static list of activities and a number that any code in the app can read or change.
 */
package com.brimero.yoyo.controller.utils.album;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

	public static List<Activity> activityList = new ArrayList<Activity>();
	
	public static int num = 9;
}
