/*
 * Repair detail combining the request's info with its list of reply entries.
 */
package com.brimero.yoyo.model.entity;

import java.util.List;

public class RepairDetailEntity {

	public RepairDetailInfo info;
	public List<RepairReplyEntity> comments;

	/**
	 * A non-static inner class, so an instance can be created only through an enclosing
	 * RepairDetailEntity.
	 */
	public class RepairDetailInfo {
		public long tid;
		public String message;
		public String dateline;
		public int processed;
		public String assets_name;

	}

}
