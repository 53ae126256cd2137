/*
 * Serializable page of circle posts: a profile summary, a flag for further pages and the post
 * list.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleEntity implements Serializable{

	public CircleProfileEntity profile;
	public boolean hasNext;
	public ArrayList<CircleItemEntity> list;
}
