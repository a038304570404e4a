/*
 * Desktop entry point that turns launch arguments into global flags, then starts the game in an
 * 800x480 window with audio disabled.
 */
package com.brinono.sliterio2.mozagame;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
	public static void main(String[] args) {
		// Flags are set before the application is created, so the first frame already sees them.
		for (String arg : args) {
			if (arg.equals("autopilot")) Game.autopilot = true;
			if (arg.equals("visualize")) Debug.VISUALIZE = true;
		}
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("mozagame");
		config.setWindowedMode(800, 480);
		config.disableAudio(true);
		new Lwjgl3Application(new Game(), config);
	}
}
