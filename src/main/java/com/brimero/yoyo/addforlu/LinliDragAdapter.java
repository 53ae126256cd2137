package com.brimero.yoyo.addforlu;

import android.content.Context;

import java.util.ArrayList;

/**
 * The neighbourhood tab's tiles. Their order is kept in the "linlisorder" preferences
 * (linliId/linliName/linliImage/linliVisible 0..3). A null list shows no tiles.
 */
public class LinliDragAdapter extends ChannelDragAdapter {

	public LinliDragAdapter(Context context, ArrayList<ChannelItem> channelList) {
		super(context, channelList, "linlisorder", "linli");
	}
}
