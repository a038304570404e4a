/*
 * A player or bot: a world position that moves toward a destination at a fixed speed, a size that
 * grows with eaten points, and helpers that map the position to its 200-unit grid cell.
 */
package com.brinono.sliterio2.mozagame;

import com.badlogic.gdx.math.Vector2;

public class Player {
	public static final float SPEED = 200;

	public int playerId;
	public int group;
	public boolean isLocal;
	public boolean isVisibleToLocal;
	public boolean isFullyHidden;
	public boolean isAttacking;
	public boolean isRunningAway;
	public boolean isGoingForFood;
	public float hungry;
	public Vector2 worldPosition = new Vector2();
	public Vector2 destination = new Vector2();
	public float size = 40;

	public Coord getPartition() {
		return new Coord((int) (worldPosition.x / Env.PART_SIZE), (int) (worldPosition.y / Env.PART_SIZE));
	}

	public int getPartitionValue() {
		Coord part = getPartition();
		// Flat index x*100+y: position (10050, 10050) is cell (50, 50), index 5050.
		return Env.PART_COUNT_IN_LINE * part.x + part.y;
	}

	public Coord getScreenPosition() {
		return new Coord((int) worldPosition.x, (int) worldPosition.y);
	}

	public int getSize() {
		return (int) size;
	}

	public void grow(int points) {
		// Each point adds 0.1: size 40 becomes 40.1 after eating one point.
		size += points * 0.1f;
	}

	public void setDestination(int x, int y) {
		destination.set(x, y);
	}

	public void update(float delta) {
		float dist = worldPosition.dst(destination);
		// Snaps when this step would reach or pass the target; otherwise the lerp fraction moves
		// exactly SPEED*delta, e.g. 200*0.016 = 3.2 units.
		if (dist <= SPEED * delta) worldPosition.set(destination);
		else worldPosition.lerp(destination, SPEED * delta / dist);
	}

	public boolean isLocal() {
		return isLocal;
	}
}
