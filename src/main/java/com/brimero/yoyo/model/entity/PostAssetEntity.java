/*
 * Mutable holder collecting region, community, asset type, unit numbers, identity and householder
 * fields for an asset submission. All values are public and start at zero or null, so whoever
 * fills it decides which fields matter. The asset type appears three ways: an id, a name and a
 * code string.
 */
package com.brimero.yoyo.model.entity;

public class PostAssetEntity {

	public int m_request_from;

	public int m_province_id;
	public int m_city_id;
	public String m_city_name;
	public int m_comm_id;
	public int m_asset_type_id;
	public String m_aaset_type_name;
	public int m_buidingno_id;
	public int m_doorno_id;
	public int m_garageno_id;
	public int m_parkingno_id;
	public int m_layercount_id;
	public String m_asset_type_code;
	public int m_indetity_id;// 1为业主，2为租客

	public String m_householder_name;
	public String m_card_no;
	

}
