/*
 * One page of news items; hasNext starts false until it is set.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class NewsListEntity {
	public boolean hasNext = false;
	public ArrayList<NewsEntity> list;

}
