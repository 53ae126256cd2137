package com.brimero.yoyo.addforlu;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The convenience tab's tiles. Under each name it shows the map's entry for that name (the first
 * notice of the classify of that name). Their order is kept in the "bianminorder" preferences
 * (bianminId/bianminName/bianminImage/bianminVisible 0..5).
 */
public class BianminDragAdapter extends ChannelDragAdapter {
	private HashMap<String, String> map;

	public BianminDragAdapter(Context context, ArrayList<ChannelItem> channelList, HashMap<String, String> map) {
		super(context, channelList, "bianminorder", "bianmin");
		this.map = map;
	}

	@Override
	protected String getSubtitle(ChannelItem item) {
		return map == null ? null : map.get(item.getName());
	}
}
