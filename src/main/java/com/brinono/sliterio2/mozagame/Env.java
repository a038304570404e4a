/*
 * World constants: a 100x100 grid of 200-unit cells spanning 20000 units, with the world circle
 * centred at 10000, plus food limits.
 */
package com.brinono.sliterio2.mozagame;

public class Env {
	public static final int PART_COUNT_IN_LINE = 100;
	public static final int PART_COUNT_TOTAL = PART_COUNT_IN_LINE * PART_COUNT_IN_LINE;
	public static final int PART_SIZE = 200;
	public static final int WORLD_CENTER = PART_COUNT_IN_LINE * PART_SIZE / 2;
	public static final int WORLD_RADIUS = 8400;
	/**
	 * Holds the radius squared (70,560,000), despite the name.
	 */
	public static final int WORLD_RADIUSx2 = WORLD_RADIUS * WORLD_RADIUS;

	public static final int MIN_FOOD_POINTS = 1;
	public static final int MAX_FOOD_POINTS = 5;
	public static final int MAX_FOOD = 20000;
	public static final int FOOD_BIN_SIZE = 1000;
	public static final int MAX_GLOW_FOOD = 100;

	/**
	 * How many cells beyond the local player's cell, per axis, still count as near; GameManager
	 * flags bots further out as fully hidden.
	 */
	public static final int PART_AROUND_X = 3;
	public static final int PART_AROUND_Y = 2;
}
