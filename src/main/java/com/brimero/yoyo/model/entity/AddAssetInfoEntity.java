/*
 * Plain holder for an asset's numeric id, an avatar string and a name.
 */
package com.brimero.yoyo.model.entity;

public class AddAssetInfoEntity {
	public long id;
	public String avatar;
	public String name;
}
