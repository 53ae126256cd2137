package com.brimero.yoyo.addforlu;

/**
 * One tile of a tab's grid: its id, name, icon (a drawable id) and whether it shows.
 */
public class ChannelItem {
	private int id;
	private String name;
	private int image;
	private boolean visible;

	public ChannelItem(int id, String name, int image, boolean visible) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.visible = visible;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImage() {
		return image;
	}

	public boolean isVisible() {
		return visible;
	}
}
