/*
 * Serializable wrapper holding a list of payment lines.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PayListEntity implements Serializable {

	public ArrayList<PayItemEntity> data;

}
