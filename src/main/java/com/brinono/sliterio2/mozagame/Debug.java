/*
 * Global flag switched on by the "visualize" launch argument.
 */
package com.brinono.sliterio2.mozagame;

public class Debug {
	public static boolean VISUALIZE = false;
}
