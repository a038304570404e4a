/*
 * Plain mutable record for one food item: its position and grid cell, point value and drawn size,
 * colours, eaten and leftover state, a timed lock held by one player, and its glow, appear and
 * shake animation state.
 */
package com.brinono.sliterio2.mozagame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

public class Food {
	public int id;
	public int x;
	public int y;
	/**
	 * Flat cell index x*100+y, as the tests check; starts at -1.
	 */
	public int partition = -1;
	public int points;
	public int radius;
	public int size;
	public Color color;
	public Color color2;

	public boolean isEaten;
	public boolean isLeftover;
	public boolean nextTarget;
	public boolean isVisibleToLocal;
	/**
	 * -1 means no player holds the lock.
	 */
	public int lockedByPlayerId = -1;
	public float lockedTime;

	public float glowAlpha;
	public int glowSign = 1;
	public float maxGlow;
	public float appearScale;
	public boolean appeared;

	public Vector2 shakeDir;
	public float offset;
	public int sign = 1;
	public float offX;
	public float offY;
	public int realX;
	public int realY;
}
