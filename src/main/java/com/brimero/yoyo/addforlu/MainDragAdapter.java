package com.brimero.yoyo.addforlu;

import android.content.Context;

import java.util.ArrayList;

/**
 * The doors tab's four door tiles. Their order is kept in the "mainorder" preferences
 * (mainId0..3, mainName0..3, mainImage0..3).
 */
public class MainDragAdapter extends ChannelDragAdapter {

	public MainDragAdapter(Context context, ArrayList<ChannelItem> channelList) {
		super(context, channelList, "mainorder", "main");
	}
}
