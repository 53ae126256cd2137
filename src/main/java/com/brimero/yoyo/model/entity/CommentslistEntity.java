/*
 * One comment with its author id, text, attached pictures, notice id, flags and the author's
 * profile record.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class CommentslistEntity {
	public int id;
	public int userid;
	public String content;
	/**
	 * Pictures here are CommentPicEntity, whose getBigPic strips backslashes from each image
	 * string.
	 */
	public ArrayList<CommentPicEntity> images;
	public int noticeId;
	public String addtime;
	public int isdelete;
	public int isrelease;
	public int ispraise;
	public CommentsInfolistEntity info;
}
