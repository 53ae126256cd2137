/*
 * Serializable summary of a circle profile: a message count and an avatar string.
 */
package com.brimero.yoyo.model.entity;

import java.io.Serializable;

public class CircleProfileEntity implements Serializable {

	public int messageCount;
	public String messageAvatar;
}
