/*
 * Shared camera zoom, set by GameManager from the local player's size.
 */
package com.brinono.sliterio2.mozagame;

public class Global {
	public static float camScale = 1;
}
