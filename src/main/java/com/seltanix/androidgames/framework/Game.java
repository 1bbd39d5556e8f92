/*
 * Gives a screen access to the running game's input, drawing, assets, files directory and screen
 * switching.
 */
package com.seltanix.androidgames.framework;

import android.content.res.AssetManager;

import java.io.File;

public interface Game
{
	public Input getInput();

	public Graphics getGraphics();

	public AssetManager getAssetMng();

	public File getFilesDir();

	public void setScreen(Screen screen);

	public Screen getCurrentScreen();

	public Screen getFirstScreen();
}
