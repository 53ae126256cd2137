/*
 * Plain holder for a repair request's id, time as a long, text and processed flag.
 */
package com.brimero.yoyo.model.entity;

public class RepairListEntity {

	public long tid;
	public long dateline;
	public String message;
	public int processed;
}
