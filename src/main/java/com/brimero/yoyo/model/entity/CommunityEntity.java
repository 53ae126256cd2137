/*
 * Plain holder for a community's integer id and name.
 */
package com.brimero.yoyo.model.entity;

public class CommunityEntity {

	public int m_id;
	public String m_name;
}
