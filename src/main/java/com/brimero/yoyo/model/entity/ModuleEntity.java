/*
 * Plain holder for a module's integer id, icon, name, content and description strings.
 */
package com.brimero.yoyo.model.entity;

public class ModuleEntity {
	public int m_id;
	public String m_icon;
	public String m_name;
	public String m_content;
	public String m_describe;
}
