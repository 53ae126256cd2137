/*
 * Plain holder for a typed item's ids, texts, contact, money, counters, flags, images and
 * community id. Numeric counters and flags are ints, while addtime and community_id remain
 * strings.
 */
package com.brimero.yoyo.model.entity;

public class TypedetaillistEntity {
	public int id;
	public int userid;
	public int classifyid;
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
	public String community_id;
}
