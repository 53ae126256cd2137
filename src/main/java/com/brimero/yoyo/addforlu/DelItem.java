package com.brimero.yoyo.addforlu;

/**
 * A tile kept off a tab's grid: its id, name and icon, as in ChannelItem.
 */
public class DelItem {
	public int id;
	public String name;
	public int image;
}
