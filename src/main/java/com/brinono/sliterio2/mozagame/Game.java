/*
 * libGDX application that owns the shared managers: create builds the food manager, seeds the
 * start food, then builds the game manager around one sprite batch; each render clears to black
 * and runs one frame with the elapsed time.
 */
package com.brinono.sliterio2.mozagame;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ScreenUtils;

public class Game extends ApplicationAdapter {
	/**
	 * Each field is named like its type, so Game.FoodManager and Game.GameManager refer to these
	 * static fields.
	 */
	public static FoodManager FoodManager;
	public static GameManager GameManager;
	public static boolean autopilot = false;

	SpriteBatch batch;

	@Override
	public void create() {
		FoodManager = new FoodManager();
		FoodManager.createStartFood();
		batch = new SpriteBatch();
		GameManager = new GameManager(batch);
	}

	@Override
	public void render() {
		ScreenUtils.clear(0, 0, 0, 1);
		GameManager.render(Gdx.graphics.getDeltaTime());
	}

	@Override
	public void dispose() {
		FoodManager.dispose();
		batch.dispose();
	}
}
