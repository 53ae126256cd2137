package com.brimero.yoyo.addforlu;

import android.content.Context;

import java.util.ArrayList;

/**
 * The property tab's tiles. The 社区公告 tile shows the latest notice title under its name. Their
 * order is kept in the "newsorder" preferences (newsId/newsName/newsImage/newsVisible 0..5).
 */
public class WuyeDragAdapter extends ChannelDragAdapter {
	private String title;

	public WuyeDragAdapter(Context context, ArrayList<ChannelItem> channelList) {
		super(context, channelList, "newsorder", "news");
	}

	/**
	 * Sets the latest notice title; the caller redraws the grid.
	 */
	public void sendTitle(String title) {
		this.title = title;
	}

	@Override
	protected String getSubtitle(ChannelItem item) {
		return "社区公告".equals(item.getName()) ? title : null;
	}
}
