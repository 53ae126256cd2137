/*
 * Empty holder type with no fields or methods, used only as the element type of the comment
 * response list.
 */
package com.brimero.yoyo.model.entity;

public class AddCommentlistEntity {
}
