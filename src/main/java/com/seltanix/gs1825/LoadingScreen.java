/*
 * First screen shown: its first update loads the menu bitmaps from assets, allocates three empty
 * music slots and switches to GameScreen, returning true so the render loop restarts its clock and
 * the loading time is left out of the next frame's delta.
 */
package com.seltanix.gs1825;

import com.seltanix.androidgames.framework.Game;
import com.seltanix.androidgames.framework.Graphics;
import com.seltanix.androidgames.framework.Screen;
import com.seltanix.androidgames.framework.SndMusic;

public class LoadingScreen extends Screen 
{
	public LoadingScreen(Game game)
	{
		super(game);
	}

	@Override
	public boolean update(float deltaTime) 
	{
		
		Graphics graphics = game.getGraphics();
		Assets.menu_left = graphics.newPixelmap("menuleft.png", Graphics.PixelmapFormat.ARGB4444, null);
		Assets.menubuttons = graphics.newPixelmap("buttons10.png", Graphics.PixelmapFormat.ARGB4444, null);
		Assets.menugames = graphics.newPixelmap("loga_her.png", Graphics.PixelmapFormat.ARGB4444, null);
		Assets.music = new SndMusic[3];
		game.setScreen(new GameScreen(game));
		return true;
	}

	@Override
	public void present(float deltaTime) 
	{

	}

	@Override
	public void pause() 
	{


	}

	@Override
	public void resume() 
	{


	}

	@Override
	public void dispose() 
	{

	}


}
