/*
 * Keeps food pellets in a square grid of partitions, where FoodMatrix gives each cell a target
 * count based on its distance from the grid centre and on the camera scale. createStartFood seeds
 * the world through createFoodAtPosition, which reuses eaten pellets from freeFood before
 * allocating new ones; saveFoodAtPosition files each pellet in FoodStorage by partition and then
 * by id. Each call to foodVisibilityAndCollision scans the cells around one player: it locks,
 * pulls and eats nearby pellets, picks a food target for non-local or autopilot players, and draws
 * pellets for the local player. foodMover runs foodMoverDo on every fourth call, and each run
 * sweeps one grid row, queuing short cells and moving surplus unseen pellets into them.
 */
package com.brinono.sliterio2.mozagame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Queue;

import java.util.Random;

public class FoodManager {
	/**
	 * The outer key is the partition index (PART_COUNT_IN_LINE * x-cell + y-cell) and the inner
	 * key is the food id; the pellet's partition field names the inner map that holds it.
	 */
	IntMap<IntMap<Food>> FoodStorage = new IntMap<IntMap<Food>>();
	/**
	 * Eaten pellets kept for reuse; eatFood stops adding once the queue reaches FOOD_BIN_SIZE, and
	 * createFoodAtPosition takes from the front.
	 */
	Queue<Food> freeFood = new Queue<Food>();
	/**
	 * Cells that foodMoverDo found below target, stored as (x-cell, y-cell); underStockMatrix
	 * marks queued cells so a cell is queued once until a pellet is moved into it.
	 */
	public Queue<Coord> underStockFood = new Queue<Coord>();
	/**
	 * Recycled pellets keep their id and only new ones take nextId, so ids stay unique within the
	 * storage maps.
	 */
	int nextId = 0;

	Random rand = new Random();
	/**
	 * Live pellet count: raised on each create and lowered in eatFood; createFoodAtPosition
	 * refuses once it reaches MAX_FOOD.
	 */
	int currentFoodCount = 0;
	public int visibleFoodCount = 0;
	Vector2 tmp = new Vector2();
	Vector2 middle = new Vector2(Env.WORLD_CENTER, Env.WORLD_CENTER);
	Vector2 forLerp = new Vector2();

	/**
	 * frame cycles 0..59 for every-other-frame work, delay throttles foodMover, and row is the
	 * last swept grid row, starting at -1 so the first sweep is row 0.
	 */
	int frame = 0;
	int delay = 0;
	int row = -1;

	Texture foodTexture = new Texture("food.png");
	Texture glowTexture = new Texture("glow.png");
	Sprite sprite = new Sprite(foodTexture);
	Sprite glowSprite = new Sprite(glowTexture);

	/**
	 * Per-partition target counts, refilled by updateFoodMatrix, and the matching queued flags
	 * used by foodMoverDo.
	 */
	int[] FoodMatrix = new int[Env.PART_COUNT_TOTAL];
	boolean[] underStockMatrix = new boolean[Env.PART_COUNT_TOTAL];

	public FoodManager() {
		updateFoodMatrix();
	}

	/**
	 * Uses nested square bands of fixed cell indices, where inner bands and smaller camScale give
	 * more pellets per cell; e.g. cell (50,50) gets 5 at scale 1.3 and 2 at scale 2.5, a cell at
	 * (35,35) gets 2 at scale 1.5, and a cell with any index of 7 or less gets 0.
	 */
	public void updateFoodMatrix() {
		float scale = Global.camScale;
		for (int i = 0; i < Env.PART_COUNT_IN_LINE; i++) {
			for (int j = 0; j < Env.PART_COUNT_IN_LINE; j++) {
				int part = Env.PART_COUNT_IN_LINE * i + j;
				// The innermost band covers indices 46..54 on both axes.
				if (i > 45 && i < 55 && j > 45 && j < 55) {
					if (scale < 1.2) FoodMatrix[part] = 6;
					else if (scale < 1.4) FoodMatrix[part] = 5;
					else if (scale < 1.6) FoodMatrix[part] = 4;
					else if (scale < 2) FoodMatrix[part] = 3;
					else if (scale < 3) FoodMatrix[part] = 2;
					else FoodMatrix[part] = 1;
				} else if (i > 40 && i < 60 && j > 40 && j < 60) {
					if (scale < 1.2) FoodMatrix[part] = 5;
					else if (scale < 1.4) FoodMatrix[part] = 4;
					else if (scale < 1.6) FoodMatrix[part] = 3;
					else if (scale < 2) FoodMatrix[part] = 2;
					else FoodMatrix[part] = 1;
				} else if (i > 30 && i < 70 && j > 30 && j < 70) {
					if (scale < 1.2) FoodMatrix[part] = 4;
					else if (scale < 1.4) FoodMatrix[part] = 3;
					else if (scale < 1.6) FoodMatrix[part] = 2;
					else FoodMatrix[part] = 1;
				} else if (i > 20 && i < 80 && j > 20 && j < 80) {
					if (scale < 2) FoodMatrix[part] = 2;
					else FoodMatrix[part] = 1;
				} else if (i > 7 && i < 93 && j > 7 && j < 93) {
					FoodMatrix[part] = 1;
				} else {
					FoodMatrix[part] = 0;
				}
			}
		}
	}

	public void foodControl() {
	}

	/**
	 * The pellet leaves its previous partition map and joins the new one, and that map is created
	 * on first use. Then the lock, glow and appear state is reset so that a recycled pellet
	 * behaves like a new one. If partition is not -1, its map must already exist.
	 */
	public void saveFoodAtPosition(int x, int y, Food foodModel) {

		foodModel.x = x;
		foodModel.y = y;

		int partX = (foodModel.x / Env.PART_SIZE);
		int partY = (foodModel.y / Env.PART_SIZE);

		// The x-cell is the outer factor, the same i ordering that updateFoodMatrix and
		// createStartFood use.
		int part = (Env.PART_COUNT_IN_LINE) * partX + partY;

		// remove from old storage
		if (foodModel.partition != -1) {
			IntMap<Food> map = FoodStorage.get(foodModel.partition);
			map.remove(foodModel.id);
		}

		foodModel.partition = part;

		// A position outside the grid returns here, before the eaten and lock flags are reset.
		if (part < Env.PART_COUNT_TOTAL && part >= 0) {
			IntMap<Food> storage = FoodStorage.get(part);
			if (storage == null) {
				storage = new IntMap<Food>();
				FoodStorage.put(part, storage);
			}
			storage.put(foodModel.id, foodModel);
		} else {
			System.out.println("Sorry 1");
			return;
		}

		foodModel.isEaten = false;
		foodModel.nextTarget = false;

		foodModel.lockedByPlayerId = -1;
		foodModel.lockedTime = 0;
		foodModel.glowAlpha = 0;
		foodModel.glowSign = 1;
		foodModel.maxGlow = 0;
		// appearScale starts in [0, 0.5) and rises by 0.02 per drawn frame up to 1, so a new
		// pellet grows in over roughly 25 to 50 frames.
		foodModel.appearScale = (float) Math.random() / 2;
		foodModel.appeared = false;
	}

	/**
	 * The pellet is marked eaten and queued for reuse only while the bin has room; otherwise it is
	 * simply dropped from storage. In both cases the live count drops, and its partition field
	 * keeps the old cell.
	 */
	public void eatFood(Food foodModel) {
		if (freeFood.size < Env.FOOD_BIN_SIZE) {
			foodModel.lockedByPlayerId = -1;
			foodModel.isEaten = true;
			foodModel.nextTarget = false;
			freeFood.addFirst(foodModel);
		}
		currentFoodCount--;
		if (foodModel.partition != -1) {
			IntMap<Food> map = FoodStorage.get(foodModel.partition);
			map.remove(foodModel.id);
		}

	}

	/**
	 * A recycled pellet keeps its points, radius, colours and shake direction; only leftover and
	 * position are applied. For a new pellet, points 0 means a random value in [MIN_FOOD_POINTS,
	 * MAX_FOOD_POINTS].
	 */
	public Food createFoodAtPosition(int x, int y, boolean leftover, int points) {
		Food foodModel;

		// The count stays at MAX_FOOD at most; past that, callers get null.
		if (currentFoodCount >= Env.MAX_FOOD) {
			System.out.println("createFoodAtPosition(), too much food: " + Game.FoodManager.currentFoodCount);
			foodModel = null;
		} else {
			if (freeFood.size > 0) {
				foodModel = freeFood.removeFirst();
				foodModel.isLeftover = leftover;
				saveFoodAtPosition(x, y, foodModel);
				currentFoodCount++;
			} else {
				foodModel = new Food();
				foodModel.isLeftover = leftover;
				foodModel.id = nextId++;
				if (points == 0) foodModel.points = rand.nextInt(Env.MAX_FOOD_POINTS - Env.MIN_FOOD_POINTS + 1) + Env.MIN_FOOD_POINTS;
				else foodModel.points = points;

				// Points 1 to 5 map to radius 15, 18, 22, 26 and 30 with magenta, green, yellow,
				// red and blue.
				if (foodModel.points == 5) {
					foodModel.radius = 30;
					foodModel.color = new Color(Color.BLUE);
				} else if (foodModel.points == 4) {
					foodModel.radius = 26;
					foodModel.color = new Color(Color.RED);
				} else if (foodModel.points == 3) {
					foodModel.radius = 22;
					foodModel.color = new Color(Color.YELLOW);
				} else if (foodModel.points == 2) {
					foodModel.radius = 18;
					foodModel.color = new Color(Color.GREEN);
				} else if (foodModel.points == 1) {
					foodModel.radius = 15;
					foodModel.color = new Color(Color.MAGENTA);
				}

				foodModel.color2 = new Color(Color.WHITE);
				// color2 is the colour halfway to white; e.g. blue (0,0,1) gives (0.5,0.5,1).
				foodModel.color2.r = foodModel.color.r + (1 - foodModel.color.r) * 0.5f;
				foodModel.color2.g = foodModel.color.g + (1 - foodModel.color.g) * 0.5f;
				foodModel.color2.b = foodModel.color.b + (1 - foodModel.color.b) * 0.5f;

				foodModel.size = foodModel.radius * 2;

				// Both components are non-negative before normalising, and offset starts at 1, 2
				// or 3.
				foodModel.shakeDir = new Vector2(Math.abs(rand.nextInt()), Math.abs(rand.nextInt()));
				foodModel.shakeDir.nor();
				foodModel.offset = rand.nextInt(3) + 1;

				saveFoodAtPosition(x, y, foodModel);
				currentFoodCount++;
			}
		}

		return foodModel;
	}

	/**
	 * For each cell, tries FoodMatrix[part] random points inside the cell and keeps only those
	 * whose squared distance from the world centre is below WORLD_RADIUSx2 - 32. Rejected points
	 * are not retried, so edge cells can start below target.
	 */
	public void createStartFood() {
		for (int i = 0; i < Env.PART_COUNT_IN_LINE; i++) {
			for (int j = 0; j < Env.PART_COUNT_IN_LINE; j++) {
				int part = Env.PART_COUNT_IN_LINE * i + j;
				int need = FoodMatrix[part];

				for (int k = 0; k < need; k++) {
					int x = i * Env.PART_SIZE;
					int y = j * Env.PART_SIZE;
					int offsetX = (int) (Math.random() * Env.PART_SIZE);
					// An offset of 0 is pushed in to 20 so pellets do not sit exactly on the
					// cell's edge.
					if (offsetX == 0) offsetX = 20;
					if (offsetX == Env.PART_SIZE) offsetX = Env.PART_SIZE - 20;

					int offsetY = (int) (Math.random() * Env.PART_SIZE);
					if (offsetY == 0) offsetY = 20;
					if (offsetY == Env.PART_SIZE) offsetY = Env.PART_SIZE - 20;

					tmp.x = x + offsetX;
					tmp.y = y + offsetY;
					if (tmp.dst2(middle) < Env.WORLD_RADIUSx2 - 32) createFoodAtPosition(x + offsetX, y + offsetY, false, 0);

				}
			}

		}
	}

	public void foodCollision(Player player, float delta, int groupId) {
		foodVisibilityAndCollision(player, null, delta, groupId);
	}

	/**
	 * Skipped when the player is neither visible to the local player nor in groupId's group. Scans
	 * a (2*PART_AROUND_X+1) by (2*PART_AROUND_Y+1) block of cells around the player; a fully
	 * hidden player only scans the cross through its own cell.
	 */
	public void foodVisibilityAndCollision(Player player, SpriteBatch batch, float delta, int groupId) {
		frame++;
		if (frame >= 60) frame = 0;

		visibleFoodCount = 0;
		if (!(!player.isVisibleToLocal && groupId != player.group)) {	
			int partValue = player.getPartitionValue();
			if (partValue >= 0 && partValue < Env.PART_COUNT_TOTAL) {
				Coord playerPosition = player.getScreenPosition();
				float min = Integer.MAX_VALUE;
				Food foodTarget = null;
	
				Coord part = player.getPartition();
				for (int i = -Env.PART_AROUND_X; i <= Env.PART_AROUND_X; i++) {
					for (int j = -Env.PART_AROUND_Y; j <= Env.PART_AROUND_Y; j++) {
						if (!player.isFullyHidden || (i == 0 || j == 0)) {
							int px = part.x + i;
							int py = part.y + j;
	
							partValue = Env.PART_COUNT_IN_LINE * px + py;
	
							if (partValue < Env.PART_COUNT_TOTAL && px >= 0 && py >= 0) {
								IntMap<Food> foodHere = FoodStorage.get(partValue);
								if (foodHere != null) {
									// Iterates over a copy because eatFood removes entries from
									// this same map.
									for (Food foodModel : foodHere.values().toArray()) {
	
										// A lock held for more than 2 seconds of summed delta is
										// released, and the pellet is skipped for this call.
										if (foodModel.lockedByPlayerId != -1) {
											foodModel.lockedTime += delta;
											if (foodModel.lockedTime > 2) {
												foodModel.lockedByPlayerId = -1;
												foodModel.lockedTime = 0;
												continue;
											}
										}
	
										float xD;
										float yD;
										float sqDist;
										int playerRadius;
	
										// A hidden player eats pellets in its own cell at random,
										// with probability hungry per pellet per call, and no
										// distance test.
										if (player.isFullyHidden && i == 0 && j == 0) {
											if (Math.random() < player.hungry && !foodModel.isEaten && foodModel.lockedByPlayerId == -1) {
												eatFood(foodModel);
												player.grow(foodModel.points);
											}
										} else if (i >= -1 && i <= 1 && j >= -1 && j <= 1) {
											xD = foodModel.x - playerPosition.x;
											yD = foodModel.y - playerPosition.y;
	
											sqDist = xD * xD + yD * yD;
											playerRadius = player.getSize() / 2;
	
											float touchDist = (foodModel.radius + playerRadius) * (foodModel.radius + playerRadius);
	
											// Adding 6400 widens the squared lock range past
											// touching; e.g. food radius 15 with player radius 25
											// gives touch 1600 and lock 8000, about 89 units.
											boolean lockCollision = sqDist <= touchDist + 6400;
	
											if (!foodModel.isEaten && lockCollision && foodModel.lockedByPlayerId == -1) foodModel.lockedByPlayerId = player.playerId;
	
											if (foodModel.lockedByPlayerId == player.playerId && lockCollision) {
	
												if (player.isLocal || player.isVisibleToLocal) {
													forLerp.x = foodModel.x;
													forLerp.y = foodModel.y;
													// Each call moves the pellet 3% of the remaining way
													// toward the player, truncated to int.
													forLerp.lerp(player.worldPosition, 0.03f);
													foodModel.x = (int) forLerp.x;
													foodModel.y = (int) forLerp.y;
												}
	
												if (player.isLocal || player.isVisibleToLocal) {
													boolean touching = (sqDist <= touchDist);
													if (!foodModel.isEaten && touching) {
														eatFood(foodModel);
														player.grow(foodModel.points);
													}
												}
											}
	
											// The target is the nearest uneaten pellet in the 3x3
											// block by squared distance; for players not visible
											// to the local player, pellets are only considered on
											// even frames.
											if (player.isAttacking) {
												foodTarget = null;
												player.isGoingForFood = false;
											} else if (!player.isLocal || Game.autopilot) {
												if (player.isVisibleToLocal || frame % 2 == 0) {
													if (!foodModel.isEaten && sqDist < min) {
														min = sqDist;
														foodTarget = foodModel;
													}
												}
											}
	
										}
	
										if (player.isLocal() && !foodModel.isEaten) {
	
											// offset swings between -5 and 5 in steps of radius *
											// 0.01, so bigger pellets wobble faster along
											// shakeDir.
											if (foodModel.offset < -5) {
												foodModel.sign = 1;
												foodModel.offset = -5;
											}
											if (foodModel.offset > 5) {
												foodModel.sign = -1;
												foodModel.offset = 5;
											}
	
											foodModel.offset += (foodModel.sign * foodModel.radius * 0.01f);
	
											foodModel.offX = foodModel.offset * foodModel.shakeDir.x;
											foodModel.offY = foodModel.offset * foodModel.shakeDir.y;
	
											foodModel.realX = (int) (foodModel.x + foodModel.offX);
											foodModel.realY = (int) (foodModel.y + foodModel.offY);
	
											sprite.setPosition(foodModel.realX - foodModel.radius, foodModel.realY - foodModel.radius);
											float addScale = 1;
	
											if (!foodModel.appeared) {
												if (foodModel.appearScale < 1 && !foodModel.isLeftover) {
													foodModel.appearScale += 0.02f;
													addScale = foodModel.appearScale;
												} else {
													foodModel.appeared = true;
													foodModel.appearScale = 1;
												}
											}
	
											sprite.setSize(foodModel.size * Global.camScale * addScale, foodModel.size * Global.camScale * addScale);
	
											if (Debug.VISUALIZE && foodModel.nextTarget) sprite.setColor(Color.MAGENTA); else sprite.setColor(foodModel.color);
											foodModel.isVisibleToLocal = true;
	
											// Leftover pellets are added to GlowingFood until
											// MAX_GLOW_FOOD is reached; glow is seeded once, while
											// glowAlpha is 0, into [0.01, 0.343).
											if (foodModel.isLeftover && Game.GameManager.glowingFoodCount < Env.MAX_GLOW_FOOD) {
												if (foodModel.glowAlpha == 0) {
													foodModel.glowAlpha = (float) Math.random() / 3 + 0.01f;
													foodModel.glowSign = 1;
													foodModel.maxGlow = foodModel.glowAlpha + 0.2f;
												}
												Game.GameManager.GlowingFood[Game.GameManager.glowingFoodCount++] = foodModel;
											}
											
											sprite.draw(batch);
											visibleFoodCount++;
										}
									}
								}
								
								// This runs after each cell, so the destination is refreshed with
								// the best target found so far across the scanned cells.
								player.isGoingForFood = false;
								if (foodTarget != null && !player.isRunningAway) {
									foodTarget.nextTarget = true;
									player.setDestination(foodTarget.x, foodTarget.y);
									player.isGoingForFood = true;
								}
							}
						}
					}
				}
			}
		}
	}

	public void foodMover() {
		// delay goes 0, 1, 2 with early returns and reaches 3 on the fourth call, which resets it
		// and does the work.
		if (delay++ < 3) return;
		delay = 0;
		foodMoverDo();
	}

	/**
	 * Advances row, wrapping to 0 after the last row. Cells that have never had a storage map are
	 * skipped and so are never queued. A surplus pellet that is unlocked, uneaten and not drawn is
	 * moved to the oldest queued cell. If the random point falls outside the world circle, the
	 * queued cell is still used up but the pellet stays where it is.
	 */
	public void foodMoverDo() {
		if (row >= Env.PART_COUNT_IN_LINE - 1) row = -1;
		row++;
		for (int j = 0; j < Env.PART_COUNT_IN_LINE; j++) {
			int part = row * Env.PART_COUNT_IN_LINE + j;
			int need = FoodMatrix[part];

			if (FoodStorage.containsKey(part)) {

				IntMap<Food> foodHere = FoodStorage.get(part);

				if (!underStockMatrix[part] && foodHere.size < need) {
					underStockFood.addLast(new Coord(row, j));
					underStockMatrix[part] = true;
				}

				if (foodHere.size > need && underStockFood.size > 0) {
					for (Food foodModel : foodHere.values().toArray()) {
						if (foodModel != null && !foodModel.isEaten && foodModel.lockedByPlayerId == -1 && !foodModel.isVisibleToLocal && underStockFood.size > 0) {
							Coord where = underStockFood.removeFirst();
							int newPart = where.x * Env.PART_COUNT_IN_LINE + where.y;
							underStockMatrix[newPart] = false;

							int x = where.x * Env.PART_SIZE;
							int y = where.y * Env.PART_SIZE;
							int offsetX = (int) (Math.random() * Env.PART_SIZE);
							if (offsetX == 0) offsetX = 20;
							if (offsetX == Env.PART_SIZE) offsetX = Env.PART_SIZE - 20;

							int offsetY = (int) (Math.random() * Env.PART_SIZE);
							if (offsetY == 0) offsetY = 20;
							if (offsetY == Env.PART_SIZE) offsetY = Env.PART_SIZE - 20;

							tmp.x = x + offsetX;
							tmp.y = y + offsetY;
							if (tmp.dst2(middle) < Env.WORLD_RADIUSx2 - 32) {
								foodModel.isLeftover = false;
								saveFoodAtPosition(x + offsetX, y + offsetY, foodModel);
							}
						}
						// The visibility flag is cleared for every pellet in a surplus cell, so
						// only pellets drawn again before the next sweep of this row count as
						// seen.
						if (foodModel != null) foodModel.isVisibleToLocal = false;
					}
				}
			}

		}
	}

	/**
	 * Both sprites use these textures, so this manager cannot draw after dispose.
	 */
	public void dispose() {
		foodTexture.dispose();
		glowTexture.dispose();
	}
}
