/*
 * Declares an empty adapter class with no members or behavior.
 */
package com.brimero.yoyo.view.adapter;

public class ReplaceCommunityAdapter {
}
