/*
 * Plain data for one menu entry: title, message, drawable resource id and target class, filled in
 * by SchoolHelper.
 */
package com.brimero.yoyo.controller.utils.config;

public class Module{
	public String title;
	public String message;
	public int drawable;
	public Class<?> clazz;
}
