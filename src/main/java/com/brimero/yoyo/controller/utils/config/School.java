/*
 * Plain data for one parsed school: its name, label, sid and module list.
 */
package com.brimero.yoyo.controller.utils.config;

import java.util.List;

public class School {
	public String name;
	public String label;
	public String sid;
	public List<Module> modules;
}
