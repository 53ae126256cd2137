/*
 * A news category with string-typed id, name, image, sort and delete fields plus its news list.
 * Every field, including ones holding numbers, is a String.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class NewsClassifysEntity {
	public String id;
	public String name;
	public String imageurl;
	public String sortid;
	public String isdelete;
	public ArrayList<NewsNewEntity> news;
}
