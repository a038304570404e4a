/*
 * Runs one frame of movement and drawing. The local player follows the mouse unless autopilot is
 * on, then every player moves; the camera zoom follows the player's size, and a zoom change makes
 * the food manager recompute its per-cell quotas. Bots get visibility flags from the camera
 * frustum and from cell distance, then food is processed for the player and each bot, glowing food
 * gathered in that pass is drawn and the list emptied, players are drawn, and the food mover runs
 * after the batch ends. groupId cycles 0 to 3 across frames and goes to food processing.
 */
package com.brinono.sliterio2.mozagame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

public class GameManager {
	public static final int BOT_COUNT = 20;
	public static final int GROUP_COUNT = 4;

	/**
	 * Filled during food processing each frame (tests show leftover food lands here) and emptied
	 * after drawing; holds at most 100.
	 */
	public Food[] GlowingFood = new Food[Env.MAX_GLOW_FOOD];
	public int glowingFoodCount = 0;

	SpriteBatch batch;
	OrthographicCamera camera = new OrthographicCamera(800, 480);
	Vector3 pointer = new Vector3();
	public Player player = new Player();
	public Player[] bots = new Player[BOT_COUNT];
	int groupId = 0;

	public GameManager(SpriteBatch batch) {
		this.batch = batch;
		player.isLocal = true;
		player.isVisibleToLocal = true;
		player.worldPosition.set(Env.WORLD_CENTER, Env.WORLD_CENTER);
		player.destination.set(player.worldPosition);
		for (int i = 0; i < BOT_COUNT; i++) {
			Player bot = new Player();
			bot.playerId = i + 1;
			// Round-robin split into four groups, so bot i joins group i % 4.
			bot.group = i % GROUP_COUNT;
			bot.hungry = 0.01f;
			// A random direction scaled by a random fraction of the radius places bots anywhere in
			// the world circle, denser near the centre.
			bot.worldPosition.setToRandomDirection().scl((float) Math.random() * Env.WORLD_RADIUS).add(Env.WORLD_CENTER, Env.WORLD_CENTER);
			bot.destination.set(bot.worldPosition);
			bots[i] = bot;
		}
	}

	public void render(float delta) {
		if (!Game.autopilot) {
			// The mouse is unprojected through the previous frame's camera, because the camera is
			// only moved further down.
			camera.unproject(pointer.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			player.setDestination((int) pointer.x, (int) pointer.y);
		}
		player.update(delta);
		for (Player bot : bots) bot.update(delta);

		// Zoom grows by 1 for every 160 size units above 40: size 40 gives 1, size 200 gives 2.
		float scale = 1 + (player.getSize() - 40) / 160f;
		if (scale != Global.camScale) {
			Global.camScale = scale;
			Game.FoodManager.updateFoodMatrix();
		}
		camera.position.set(player.worldPosition, 0);
		camera.zoom = Global.camScale;
		camera.update();

		Coord part = player.getPartition();
		for (Player bot : bots) {
			bot.isVisibleToLocal = camera.frustum.pointInFrustum(bot.worldPosition.x, bot.worldPosition.y, 0);
			Coord botPart = bot.getPartition();
			// Hidden when more than 3 cells away horizontally or more than 2 vertically from the
			// player's cell.
			bot.isFullyHidden = Math.abs(botPart.x - part.x) > Env.PART_AROUND_X || Math.abs(botPart.y - part.y) > Env.PART_AROUND_Y;
		}

		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		Game.FoodManager.foodVisibilityAndCollision(player, batch, delta, groupId);
		for (Player bot : bots) Game.FoodManager.foodCollision(bot, delta, groupId);

		for (int i = 0; i < glowingFoodCount; i++) {
			Food food = GlowingFood[i];
			// Alpha rises 0.01 per frame up to maxGlow, then falls back to 0 and rises again.
			food.glowAlpha += food.glowSign * 0.01f;
			if (food.glowAlpha >= food.maxGlow) food.glowSign = -1;
			if (food.glowAlpha <= 0) {
				food.glowAlpha = 0;
				food.glowSign = 1;
			}
			Game.FoodManager.glowSprite.setColor(food.color.r, food.color.g, food.color.b, food.glowAlpha);
			Game.FoodManager.glowSprite.setBounds(food.realX - food.size, food.realY - food.size, food.size * 2, food.size * 2);
			Game.FoodManager.glowSprite.draw(batch);
		}
		// Reset so the next frame's food pass refills the list from the start.
		glowingFoodCount = 0;

		batch.setColor(Color.ORANGE);
		for (Player bot : bots) drawPlayer(bot);
		batch.setColor(Color.WHITE);
		drawPlayer(player);
		batch.end();

		Game.FoodManager.foodMover();
		// With four groups, each group value comes round every fourth frame.
		groupId = (groupId + 1) % GROUP_COUNT;
	}

	void drawPlayer(Player p) {
		float size = p.getSize();
		batch.draw(Game.FoodManager.foodTexture, p.worldPosition.x - size / 2, p.worldPosition.y - size / 2, size, size);
	}
}
