package com.brinono.sliterio2.mozagame;

public class Game {
	public static FoodManager FoodManager;
	public static GameManager GameManager;
	public static boolean autopilot = false;
}
