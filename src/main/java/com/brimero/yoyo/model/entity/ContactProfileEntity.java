package com.brimero.yoyo.model.entity;

/**
 * The other user's profile, Gson-parsed from the `data` of /V1/UserBase/profileView. The
 * server's user records call the fields nick_name and img, so those stand in when name or
 * avatar is missing.
 */
public class ContactProfileEntity {
    public long uid;
    public String name;
    public String avatar;
    public String nick_name;
    public String img;

    public String getName() {
        return name != null && name.length() > 0 ? name : nick_name;
    }

    public String getAvatar() {
        return avatar != null && avatar.length() > 0 ? avatar : img;
    }
}
