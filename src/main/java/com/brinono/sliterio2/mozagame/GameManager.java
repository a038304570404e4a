package com.brinono.sliterio2.mozagame;

public class GameManager {
	public Food[] GlowingFood = new Food[Env.MAX_GLOW_FOOD];
	public int glowingFoodCount = 0;
}
