package com.brimero.yoyo.model.entity;

public class RegisterEntity {
	public long uid;
    /**
     * Uses the same 1 to 3 codes as UserEntity.user_type.
     */
    public int user_type;// 1业主 2配偶 3租客

}
