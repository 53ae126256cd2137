/*
 * Groups door entries into four lists, one per door kind, plus four extra int fields.
 */
package com.brimero.yoyo.model.entity;

import java.util.ArrayList;

public class DoorListEntity {

    public ArrayList<DoorEntity> cell;
    public ArrayList<DoorEntity> unit;
    public ArrayList<DoorEntity> elevator;
    public ArrayList<DoorEntity> park;
    public int a, b, c, d;
}
