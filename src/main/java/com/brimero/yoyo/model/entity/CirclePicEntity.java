/*
 * Serializable picture entry whose getter also normalises the stored path string.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;

public class CirclePicEntity implements Serializable {

	public long pid;
	public String pic;

	/**
	 * Removes every backslash when the first one sits past index 0, e.g. "a\/b.jpg" becomes
	 * "a/b.jpg"; the cleaned value replaces the field, so later reads of pic see it too, and null
	 * is returned as is.
	 */
	public String getBigPic() {

		if (pic != null) {
			if (pic.indexOf("\\") > 0) {
				pic = pic.replace("\\", "");
			}
		}

		return pic;
	}
}
