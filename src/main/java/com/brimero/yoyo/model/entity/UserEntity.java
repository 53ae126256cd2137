/*
 * User profile with ids, nickname, sex, signature, avatar, user type and a first-login field. The
 * text fields start empty instead of null. The TYPE_ constants are compared against the type
 * stored in ConfigDao, not against this object's own user_type field.
 */
package com.brimero.yoyo.model.entity;

import com.brimero.yoyo.model.dao.ConfigDao;

public class UserEntity {

	public static final int TYPE_OWNER = 1;
	public static final int TYPE_RESIDENT = 2;
	public static final int TYPE_VISITOR = 3;
	public long uid;
	public long cid;
	public String nick_name = "";
	public int sex;
	public String signature = "";
	public String img = "";
	public int user_type;// 1：业主 2：配偶 3：租客

	/**
	 * Static, so it ignores any instance and returns true only when ConfigDao's stored user type
	 * equals 3.
	 */
	public static boolean isVisitor() {

		return ConfigDao.getInstance().getUserType() == TYPE_VISITOR;
	}

	public int first_login;
}
