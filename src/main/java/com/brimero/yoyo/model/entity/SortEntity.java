/*
 * Plain holder for an area name, its sort letter string and an integer code.
 */
package com.brimero.yoyo.model.entity;

public class SortEntity {
	public String area;
	public String m_sort_letters;
	public int code;
}
