/*
 * Plain holder for an asset type's integer id, type name and an extra string code.
 */
package com.brimero.yoyo.model.entity;

public class AssetTypeEntity {
	public int id;
	public String type_name;
	public String m_type;
}
