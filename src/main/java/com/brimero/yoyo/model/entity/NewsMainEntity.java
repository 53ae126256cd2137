/*
 * Combines a news item, a city name and community details; the strings start empty rather than
 * null.
 */
package com.brimero.yoyo.model.entity;

public class NewsMainEntity {
	public NewsEntity message;

	public String city = "";
	public NewsInfoEntity info;

	/**
	 * A non-static inner class, so each instance needs an enclosing NewsMainEntity to be created.
	 */
	public class NewsInfoEntity {
		public long id;
		public String full_name = "";
		public String property_mobile = "";
		public String property_work_time = "";
		public String property_address = "";
		public String intro = "";

	}

}
