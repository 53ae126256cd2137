/*
 * Update record holding a status code, a download link, a version number and a note.
 */
package com.brimero.yoyo.model.entity;

public class Version {

	public int type;// 升级状态码
	public String url;// 下载地址
	public int code;// 版本号
	public String note;// 更新内容

	/**
	 * Leaves every field at its default, zero or null.
	 */
	public Version() {
		super();
	}

	/**
	 * Assigns all four fields in one step.
	 */
	public Version(int type, String url, int code, String note) {
		super();
		this.type = type;
		this.url = url;
		this.code = code;
		this.note = note;
	}

}
