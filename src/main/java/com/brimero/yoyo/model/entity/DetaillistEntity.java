/*
 * Plain holder for one posted item's ids, texts, contact, counts, flags and image strings. Unlike
 * NewsNewEntity, its counters and flags are ints while community_id stays a string.
 */
package com.brimero.yoyo.model.entity;

public class DetaillistEntity {
	public int id;
	public int userid;
	public int classifyid;
	public String community_id;
	public String title;
	public String content;
	public String address;
	public String tel;
	public int money;
	public int praise;
	public String addtime;
	public String imageurl;
	public int isdelete;
	public int status;
	public int click;
	public String type;
	public String url;
	public int view;
	public int bad;
	public int sort;
	public String company;
	public String image;

}
