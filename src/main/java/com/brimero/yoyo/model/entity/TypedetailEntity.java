/*
 * Response wrapper with status, message, a next-page flag and a list of typed item entries.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class TypedetailEntity {
	public String status;
	public String message;
	public boolean hasNext;
	public ArrayList<TypedetaillistEntity> data;
}
