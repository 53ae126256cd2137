/*
 * Plain holder for a commenter's profile and account data as delivered alongside a comment. Every
 * field is public and unvalidated; numeric codes such as sex, status and isdelete are plain ints,
 * while dates, type and login are kept as strings. Sensitive values like password, salt and token
 * are stored here as given, so anything that copies or logs this object carries them along.
 */
package com.brimero.yoyo.model.entity;

public class CommentsInfolistEntity {
	/*
	 * sex:0:未知, 1：男，2：女
	 */

	public int id;
	public String username;
	public String password;
	public String nick_name;
	/**
	 * Holds whatever int arrives; the codes listed above are not enforced, so unexpected values
	 * pass through.
	 */
	public int sex;
	public String tel;
	public String mobile;
	public String email;
	public int score;
	public String signature;
	public String img;
	public String imei;
	public String last_info;
	public String reg_ip;
	public String reg_time;
	public String last_login_time;
	public String last_login_ip;
	public String create_by;
	public String create_time;
	public String update_by;
	public String update_time;
	public String real_name;
	public String id_number;
	public String birthday;
	public String token;
	public int isdelete;
	public String salt;
	public String contact_mobile;
	public String type;
	public int status;
	public String add_type;
	public String login;

}
