/*
 * Plain holder for a posted item's ids, texts, contact, amount, counts, image strings and type.
 * Counters are ints, while community_id, addtime and type are strings.
 */
package com.brimero.yoyo.model.entity;

public class TwoinfolistEntity {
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

	public String type;
	public String url;
	public int bad;
	public String image;

}
