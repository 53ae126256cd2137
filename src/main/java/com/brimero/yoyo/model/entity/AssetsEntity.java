/*
 * Plain holder for one asset's name, two cost amounts as doubles, purchase date string, id and
 * type.
 */
package com.brimero.yoyo.model.entity;

public class AssetsEntity {
	public String name;
	public double propety_cost;//property

	public String buy_date;
	public double else_cost;
	public long assets_id;
	public String type_name;
	public int type_id;
}
