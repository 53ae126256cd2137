/*
 * Holds a list of strings that starts empty, so a fresh instance never reports it as null.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class WifiListEntity {
	
	public ArrayList<String> wifiList = new ArrayList<String>();

}
