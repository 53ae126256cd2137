/*
 * Plain holder for one user who loved a post: uid, name, time string and avatar.
 */
package com.brimero.yoyo.model.entity;

public class CircleLoveEntity {
		
		public long uid;
		public String name;
		public String dateline;
		public String avatar;
}
