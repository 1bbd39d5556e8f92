package com.seltanix.gs1825;

import com.seltanix.androidgames.framework.Game;
import com.seltanix.androidgames.framework.Screen;

public class GameScreen extends Screen
{
	public GameScreen(Game game) { super(game); }
	public boolean update(float deltaTime) { return false; }
	public void present(float deltaTime) {}
	public void pause() {}
	public void resume() {}
	public void dispose() {}
}
