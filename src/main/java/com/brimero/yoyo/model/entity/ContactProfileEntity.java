package com.brimero.yoyo.model.entity;

/**
 * The other user's profile, Gson-parsed from the `data` of /V1/UserBase/profileView.
 */
public class ContactProfileEntity {
    public String name;
    public String avatar;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
