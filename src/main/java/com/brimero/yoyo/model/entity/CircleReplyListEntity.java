/*
 * Serializable page of replies holding a count, a next-page flag and the reply list.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleReplyListEntity implements Serializable {

	public int count;
	public boolean hasNext;
	public ArrayList<CircleReplyEntity> list;
}
