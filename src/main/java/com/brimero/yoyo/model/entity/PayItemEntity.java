/*
 * Serializable payment line with time, name, price as a double, paid flag as an int, and payment
 * details.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;

public class PayItemEntity implements Serializable {

	public String time;
	public String name;
	public double price;
	public int payed;
	public String pay_time;
	public String pay_type;
	public String pay_name;

}
