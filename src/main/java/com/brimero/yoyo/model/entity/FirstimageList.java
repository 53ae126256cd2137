/*
 * Image entry whose image string starts empty rather than null until it is assigned.
 */
package com.brimero.yoyo.model.entity;

public class FirstimageList {
	public int id;
	public String image = "";
}
