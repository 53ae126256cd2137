/*
 * Serializable holder for one circle post with its author, pictures, text, like state, lovers and
 * comment page.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleItemEntity implements Serializable{

	public long id;
	public long uid;
	public long dateline;
	public String name;
	public String avatar;
	public ArrayList<CirclePicEntity> pics;
	public String message;
	public boolean loved;
	public int like;
	public ArrayList<BrowseRecordEntity> loves;
	public CircleReplyListEntity comments;
	/**
	 * Defaults start collapsed at zero lines and are not set anywhere in this class.
	 */
	public boolean seeMore = false;
	public int lineCount = 0;
	
	public boolean isBlock(){
		
		return false;
	}
	
	public void blockEntity(String message){
	}
}
