/*
 * Hosts the game as a full-screen Activity. onCreate builds an 800x480 frame buffer, the render
 * view that shows it, the graphics that draw into it, and the input, which gets the scale between
 * screen and buffer. It then takes the first screen from the subclass. Activity lifecycle calls go
 * on to the current screen and the render view, and setScreen swaps screens.
 */
package com.seltanix.androidgames.framework.impl;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.seltanix.androidgames.framework.Game;
import com.seltanix.androidgames.framework.Graphics;
import com.seltanix.androidgames.framework.Input;
import com.seltanix.androidgames.framework.Screen;

public abstract class MainGameIm extends Activity implements Game
{
	static final int FB_WIDTH = 800;
	static final int FB_HEIGHT = 480;

	RenderViewIm renderView;
	Graphics graphics;
	Input input;
	Screen screen;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Bitmap frameBuffer = Bitmap.createBitmap(FB_WIDTH, FB_HEIGHT, Bitmap.Config.RGB_565);
		// above 1 the screen is taller than the frame buffer, below 1 wider
		float ycoeff = ((float) screenHeight / screenWidth) / ((float) FB_HEIGHT / FB_WIDTH);
		// Frame-buffer pixels per screen pixel: an 800x480 screen gives 1 on both axes, and a
		// 1600x960 screen gives 0.5.
		float scaleX = (float) FB_WIDTH / screenWidth;
		float scaleY = (float) FB_HEIGHT / screenHeight;

		renderView = new RenderViewIm(this, frameBuffer, ycoeff);
		graphics = new GraphicsIm(getAssets(), frameBuffer);
		input = new InputIm(this, renderView, scaleX, scaleY, FB_HEIGHT, FB_WIDTH, screenWidth, screenHeight, ycoeff);
		// Once the view is laid out, its own size replaces the display size in the touch scale; an
		// empty layout is skipped, which also avoids dividing by zero.
		renderView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			if (right > left && bottom > top)
				input.setScale((float) FB_WIDTH / (right - left), (float) FB_HEIGHT / (bottom - top));
		});
		screen = getFirstScreen();
		setContentView(renderView);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		screen.resume();
		renderView.resume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		renderView.pause();
		screen.pause();
		// The screen is disposed only when the Activity is closing, not on an ordinary pause.
		if (isFinishing())
			screen.dispose();
	}

	@Override
	public Input getInput()
	{
		return input;
	}

	@Override
	public Graphics getGraphics()
	{
		return graphics;
	}

	@Override
	public AssetManager getAssetMng()
	{
		return getAssets();
	}

	@Override
	public void setScreen(Screen screen)
	{
		if (screen == null)
			throw new IllegalArgumentException("Screen must not be null");
		// The old screen is paused and disposed, the new one resumes and runs one zero-length
		// update, and only after that does it become current.
		this.screen.pause();
		this.screen.dispose();
		screen.resume();
		screen.update(0);
		this.screen = screen;
	}

	@Override
	public Screen getCurrentScreen()
	{
		return screen;
	}
}
