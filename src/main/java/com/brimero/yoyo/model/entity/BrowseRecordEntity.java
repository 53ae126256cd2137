/*
 * Serializable holder for a user id and avatar string, used as an entry in a post's list of loves.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;

public class BrowseRecordEntity implements Serializable{

	public long uid;
	public String avatar;
}
