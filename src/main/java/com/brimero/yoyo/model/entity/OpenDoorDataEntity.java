/*
 * Pairs a raw byte array with an ssid string.
 */
package com.brimero.yoyo.model.entity;

public class OpenDoorDataEntity {

    public byte[] data;
    public String ssid;
}
