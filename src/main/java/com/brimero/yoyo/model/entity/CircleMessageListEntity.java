/*
 * One page of circle messages with a flag telling whether another page follows.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class CircleMessageListEntity {
	public boolean hasNext;
	public ArrayList<CircleMessageEntity> list;

}
