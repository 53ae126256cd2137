/*
 * A posted item where every field, including ids, money, counters and flags, is held as a String.
 * Callers must parse these values before using them as numbers.
 */
package com.brimero.yoyo.model.entity;

public class NewsNewEntity {
	public String id;
	public String userid;
	public String classifyid;
	public String title;
	public String content;
	public String address;
	public String tel;
	public String money;
	public String praise;
	public String addtime;
	public String imageurl;
	public String isdelete;
	public String status;
	public String click;
	public String type;
	public String url;
	public String view;
	public String bad;
	public String sort;
	public String company;
	public String community_id;

}
