/*
 * Plain holder for a region's parent and own ids, name, sort letter and pinyin string.
 */
package com.brimero.yoyo.model.entity;

public class CityEntity {
	public int parentid;
	public int regionid;
	public String regionname;
	public String sortLetter;
	public String pinyin;

}
