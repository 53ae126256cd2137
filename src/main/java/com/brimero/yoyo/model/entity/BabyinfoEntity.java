/*
 * Mutable holder for one item's image, detail, price, like count and address, exposed through both
 * public fields and getter/setter pairs. The accessors only read or assign the matching field with
 * no checks, so direct field writes and setter calls are interchangeable. Only the image is an
 * int; price and like count are kept as strings, so callers must parse them themselves before
 * doing arithmetic.
 */
package com.brimero.yoyo.model.entity;

public class BabyinfoEntity {
	public int baby_img;
	public String baby_detail;
	public String baby_price;
	public String baby_like;
	public String baby_addr;

	public void setBaby_img(int baby_img) {
		this.baby_img = baby_img;
	}

	public void setBaby_detail(String baby_detail) {
		this.baby_detail = baby_detail;
	}

	public void setBaby_price(String baby_price) {
		this.baby_price = baby_price;
	}

	public void setBaby_like(String baby_like) {
		this.baby_like = baby_like;
	}

	public void setBaby_addr(String baby_addr) {
		this.baby_addr = baby_addr;
	}

	public int getBaby_img() {
		return baby_img;
	}

	public String getBaby_detail() {
		return baby_detail;
	}

	public String getBaby_price() {
		return baby_price;
	}

	public String getBaby_like() {
		return baby_like;
	}

	public String getBaby_addr() {
		return baby_addr;
	}

}
