/*
 * JUnit tests for the food manager, run in a headless libGDX application with mocked GL and a
 * mocked sprite batch, so no window or GPU is needed. Each test resets the zoom and autopilot and
 * installs fresh managers in Game's static fields, which the code under test reads. They cover
 * start-food quotas per cell, creating and reusing food, moving food between cells, the throttled
 * mover, locking and eating by the local player and by bots, the food cap, and one full frame.
 */
package com.brinono.sliterio2.mozagame;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FoodManagerTest {
	/**
	 * Flat index of cell (50, 50), which holds the world centre: 5050.
	 */
	static final int CENTER_CELL = 50 * Env.PART_COUNT_IN_LINE + 50;
	static final int C = Env.WORLD_CENTER;
	FoodManager fm;
	SpriteBatch batch = mock(SpriteBatch.class);

	@BeforeClass
	public static void startHeadless() {
		new HeadlessApplication(new ApplicationAdapter() {});
		// Replaced once the application exists, so texture and GL calls reach a mock.
		Gdx.gl = Gdx.gl20 = mock(GL20.class);
	}

	@Before
	public void setUp() {
		Global.camScale = 1;
		Game.autopilot = false;
		// Stored in the static field as well, because the code reaches the manager through
		// Game.FoodManager.
		fm = Game.FoodManager = new FoodManager();
		Game.GameManager = new GameManager(batch);
	}

	Player player(int x, int y, boolean local) {
		Player player = new Player();
		player.playerId = local ? 0 : 1;
		player.isLocal = player.isVisibleToLocal = local;
		player.worldPosition.set(x, y);
		return player;
	}

	@Test
	public void startFoodFillsCellsByQuota() {
		fm.createStartFood();
		// Quotas fall off from the centre: 6 in the centre cell, 5 five cells out diagonally, 1
		// forty cells out, and none in corner cell 0, about 14000 units away and outside the 8400
		// radius.
		assertEquals(6, fm.FoodStorage.get(CENTER_CELL).size);
		assertEquals(5, fm.FoodStorage.get(45 * Env.PART_COUNT_IN_LINE + 45).size);
		assertEquals(1, fm.FoodStorage.get(10 * Env.PART_COUNT_IN_LINE + 50).size);
		assertNull(fm.FoodStorage.get(0));
		assertTrue(fm.currentFoodCount < Env.MAX_FOOD);
	}

	@Test
	public void quotasFollowCamScale() {
		Global.camScale = 2.5f;
		fm.updateFoodMatrix();
		// At zoom 2.5 the centre quota drops to 2, and a cell about 9000 units out, beyond the
		// radius, gets 0.
		assertEquals(2, fm.FoodMatrix[CENTER_CELL]);
		assertEquals(1, fm.FoodMatrix[45 * Env.PART_COUNT_IN_LINE + 45]);
		assertEquals(0, fm.FoodMatrix[5 * Env.PART_COUNT_IN_LINE + 50]);
	}

	@Test
	public void createdFoodTakesPointsAndIsReusedFromTheBin() {
		Food given = fm.createFoodAtPosition(C + 10, C + 10, false, 3);
		// Three points give radius 22 and a drawn size twice the radius.
		assertEquals(22, given.radius);
		assertEquals(44, given.size);
		assertEquals(Color.YELLOW, given.color);
		Food random = fm.createFoodAtPosition(C + 20, C + 20, false, 0);
		assertTrue(random.points >= 1 && random.points <= 5);
		assertNotNull(random.color);

		// Eating takes the item out of its cell and lowers the count; the next creation hands back
		// the same object from the bin.
		fm.eatFood(given);
		assertTrue(given.isEaten);
		assertFalse(fm.FoodStorage.get(CENTER_CELL).containsKey(given.id));
		assertEquals(1, fm.currentFoodCount);
		Food reused = fm.createFoodAtPosition(C + 50, C + 10, true, 1);
		assertSame(given, reused);
		assertFalse(reused.isEaten);
		assertEquals(3, reused.points);
		assertEquals(2, fm.currentFoodCount);
	}

	@Test
	public void savingMovesFoodBetweenCells() {
		Food food = fm.createFoodAtPosition(C + 50, C + 50, false, 1);
		// The target is 10 cells right and 1 cell up from the centre, so the item moves to cell
		// (60, 51).
		fm.saveFoodAtPosition(C + 10 * Env.PART_SIZE + 50, C + Env.PART_SIZE + 50, food);
		assertFalse(fm.FoodStorage.get(CENTER_CELL).containsKey(food.id));
		assertSame(food, fm.FoodStorage.get(60 * Env.PART_COUNT_IN_LINE + 51).get(food.id));
		assertEquals(60 * Env.PART_COUNT_IN_LINE + 51, food.partition);
	}

	@Test
	public void moverRunsEveryFourthCallAndFillsUnderstockedCells() {
		// The mover works only on every fourth call; row stays -1 until then.
		for (int i = 0; i < 3; i++) fm.foodMover();
		assertEquals(-1, fm.row);
		fm.foodMover();
		assertEquals(0, fm.row);

		fm.createFoodAtPosition(C + 50, C - 50, false, 1);
		for (int i = 0; i < 8; i++) fm.createFoodAtPosition(C + 50, C + 50, false, 1);
		// One direct mover step takes a single item from the centre cell (8 items against a quota
		// of 6) into the cell below it (1 item), leaving 7 and 2.
		fm.row = 49;
		fm.foodMoverDo();
		assertEquals(2, fm.FoodStorage.get(CENTER_CELL - 1).size);
		assertEquals(7, fm.FoodStorage.get(CENTER_CELL).size);
	}

	@Test
	public void localPlayerLocksPullsEatsAndDrawsFood() {
		Player player = player(C + 50, C + 50, true);
		Food food = fm.createFoodAtPosition(C + 110, C + 50, false, 1);
		// One 16 ms pass locks the item to player 0, pulls it toward the player, counts it visible
		// and draws it.
		fm.foodVisibilityAndCollision(player, batch, 0.016f, 0);
		assertEquals(0, food.lockedByPlayerId);
		assertTrue(food.x < C + 110);
		assertEquals(1, fm.visibleFoodCount);
		verify(batch).draw(any(Texture.class), any(float[].class), anyInt(), anyInt());
		// Further passes let the player eat it; one point grows its size from 40 to 40.1.
		for (int i = 0; i < 50 && !food.isEaten; i++) fm.foodVisibilityAndCollision(player, batch, 0.016f, 0);
		assertTrue(food.isEaten);
		assertEquals(40.1f, player.size, 0.001f);
	}

	@Test
	public void localPlayerAmidManyFoodsEatsThemWithoutFailing() {
		Player player = player(C + 50, C + 50, true);
		for (int i = 0; i < 40; i++) fm.createFoodAtPosition(C + 50, C + 50, false, 1);
		// Forty items in one cell test eating many in a single pass; the pass must finish and eat
		// some of them.
		fm.foodVisibilityAndCollision(player, batch, 0.016f, 0);
		assertTrue(fm.currentFoodCount < 40);
	}

	@Test
	public void botHeadsForTheNearestFood() {
		Player bot = player(C + 10, C + 50, false);
		bot.isVisibleToLocal = true;
		Food near = fm.createFoodAtPosition(C - 30, C + 50, false, 1);
		// The near item is 40 units from the bot and the other 150.
		fm.createFoodAtPosition(C + 160, C + 50, false, 1);
		fm.foodCollision(bot, 0.016f, 0);
		assertEquals(near.x, (int) bot.destination.x);
		assertTrue(bot.isGoingForFood);
		assertTrue(near.nextTarget);
	}

	@Test
	public void fullyHiddenHungryBotEatsFromItsCell() {
		Player bot = player(C + 50, C + 50, false);
		bot.isFullyHidden = true;
		bot.hungry = 1;
		Food food = fm.createFoodAtPosition(C + 90, C + 90, false, 2);
		// A fully hidden hungry bot eats food in its own cell in one call; 2 points add 0.2 to its
		// size.
		fm.foodCollision(bot, 0.016f, 0);
		assertTrue(food.isEaten);
		assertEquals(40.2f, bot.size, 0.001f);
	}

	@Test
	public void lockLapsesAfterTwoSecondsAndANewLockStartsAfresh() {
		// Two cells away, the bot cannot take the lock: a total of 1.5 seconds keeps player 7's
		// lock, and 3 seconds clears it.
		Player bot = player(C + 50 + 2 * Env.PART_SIZE, C + 50, false);
		Food food = fm.createFoodAtPosition(C + 50, C + 50, false, 1);
		food.lockedByPlayerId = 7;
		fm.foodCollision(bot, 1.5f, 0);
		assertEquals(7, food.lockedByPlayerId);
		fm.foodCollision(bot, 1.5f, 0);
		assertEquals(-1, food.lockedByPlayerId);

		// Moved next to the item, the bot takes the lock with its own id, 1, within two short
		// calls.
		bot.worldPosition.set(C + 60, C + 50);
		fm.foodCollision(bot, 0.016f, 0);
		fm.foodCollision(bot, 0.016f, 0);
		assertEquals(1, food.lockedByPlayerId);
	}

	@Test
	public void foodCountStopsAtMaxFood() {
		// At the cap, creation returns null and the count stays unchanged.
		fm.currentFoodCount = Env.MAX_FOOD;
		assertNull(fm.createFoodAtPosition(C + 50, C + 50, false, 1));
		assertEquals(Env.MAX_FOOD, fm.currentFoodCount);
	}

	@Test
	public void frameLetsABotEatAndGlowsLeftoverFood() {
		// Autopilot keeps mouse input out of the frame, and every bot is parked 3000 units left,
		// so only bot 0, moved next, is near the food.
		Game.autopilot = true;
		GameManager gm = Game.GameManager;
		for (Player bot : gm.bots) {
			bot.worldPosition.set(C - 3000, C);
			bot.destination.set(bot.worldPosition);
		}
		Player bot = gm.bots[0];
		bot.worldPosition.set(C - 350, C);
		Food food = fm.createFoodAtPosition(C - 390, C, false, 1);
		Food leftover = fm.createFoodAtPosition(C + 200, C + 150, true, 1);
		gm.render(0.016f);
		assertEquals(food.x, (int) bot.destination.x);
		// The leftover item was queued for glow during the frame and drawn with the glow texture,
		// and the queue count was reset to 0 when the frame ended.
		assertSame(leftover, gm.GlowingFood[0]);
		assertEquals(0, gm.glowingFoodCount);
		verify(batch).draw(eq(fm.glowTexture), any(float[].class), anyInt(), anyInt());
		// Later frames let bot 0 reach and eat its target, growing from 40 to 40.1.
		for (int i = 0; i < 30 && !food.isEaten; i++) gm.render(0.016f);
		assertTrue(food.isEaten);
		assertEquals(40.1f, bot.size, 0.001f);
	}
}
