/*
 * Plain holder for a community's long id and full name.
 */
package com.brimero.yoyo.model.entity;

public class MyCommunityEntity {

	public long id;
	public String full_name;

}
