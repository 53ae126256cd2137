/*
 * Plain holder for a floor's number and display name.
 */
package com.brimero.yoyo.model.entity;

public class FloorsEntity {
    public int floor_num;
    public String floor_name;
}
