/*
 * Plain holder for one icon's id, name, image string, sort order and delete flag.
 */
package com.brimero.yoyo.model.entity;

public class EighticonlistEntity {
	public int id;
	public String name;
	public String imageurl;
	public int sortid;
	public int isdelete;
}
