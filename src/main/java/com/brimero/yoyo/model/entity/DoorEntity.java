/*
 * Describes one door entry: its name, type, network ssid, status, ids, floors and timing values.
 * The TYPE_ constants run from 0 to 3 and the STATUS_ constants are 0 and 1, but nothing in this
 * class checks the type or status fields against them. join_type starts at 1 whenever no other
 * value is assigned.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class DoorEntity {
    public static final int TYPE_DOOR_CELL = 0;
    public static final int TYPE_DOOR_UNIT = 1;
    public static final int TYPE_DOOR_ELEVATOR = 2;
    public static final int TYPE_DOOR_PARK = 3;
    public static final int STATUS_DISABLE = 0;
    public static final int STATUS_ENABLE = 1;
    public String name;
    public int type;
    public String ssid;
    public int status;
    public long CID;
    public boolean time_out;

    public int _id;
    public int id;
    public int floor_num;
    public String floor_name;
    public ArrayList<FloorsEntity> floors;
    
    public int end_time;
    
    
    
    public int join_type = 1;

}
