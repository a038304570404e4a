/*
 * Mutable integer pair for grid cells and truncated world positions.
 */
package com.brinono.sliterio2.mozagame;

public class Coord {
	public int x;
	public int y;

	public Coord(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
