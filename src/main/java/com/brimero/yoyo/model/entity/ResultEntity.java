/*
 * Adds success and message accessors on top of BaseEntity's status and message fields.
 */
package com.brimero.yoyo.model.entity;

public class ResultEntity extends BaseEntity{

	/**
	 * True only when status equals 200; for example 200 gives true, while 0 or 500 give false.
	 */
	public boolean isResult(){
		
		return status == 200 ? true : false;
	}
	
	public String getMessage(){
		
		return message;
	}
}
