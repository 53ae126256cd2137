/*
 * Serializable comment picture whose getter also normalises the stored image path.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;

public class CommentPicEntity implements Serializable {

	public String id;
	public String comment_id;
	public String user_id;
	public String image;

	/**
	 * Strips all backslashes when the first one is past index 0 and stores the result back into
	 * image; null passes through unchanged.
	 */
	public String getBigPic() {

		if (image != null) {
			if (image.indexOf("\\") > 0) {
				image = image.replace("\\", "");
			}
		}

		return image;
	}
}
