/*
 * Plain holder for one advertisement's ids, image and link strings, type, sort order and delete
 * flag.
 */
package com.brimero.yoyo.model.entity;

public class AdvertisementEntity {
	public int id;
	public int advertiserid;
	public int areaid;
	public String addtime;
	public String imageurl;
	public String linkurl;
	public int type;
	public int sortid;
	public int isdelete;
}
