/*
 * Serializable pair of an integer id and a flag telling whether that entry has something new.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;

public class TabNewEntity implements Serializable{
	
	public int id;
	public boolean hasNew;
	
	/**
	 * The only constructor, so both values must be supplied when creating an instance.
	 */
	public TabNewEntity(int id , boolean hasNew){
		this.id = id;
		this.hasNew = hasNew;
	}
}
