package com.seltanix.androidgames.framework;

public abstract class Screen
{
	protected final Game game;

	public Screen(Game game)
	{
		this.game = game;
	}

	// true when this update set a new screen
	public abstract boolean update(float deltaTime);

	public abstract void present(float deltaTime);

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();
}
