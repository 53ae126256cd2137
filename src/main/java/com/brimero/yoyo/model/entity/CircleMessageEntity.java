/*
 * Plain holder for one circle message entry with its ids, subject, text and avatar.
 */
package com.brimero.yoyo.model.entity;

public class CircleMessageEntity {
	public long mid;
	public String subject;
	public String message;
	public long tid;
	public String avatar;
}
