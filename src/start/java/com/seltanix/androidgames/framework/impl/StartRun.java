package com.seltanix.androidgames.framework.impl;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.seltanix.gs1825.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs MainActivity under Robolectric, which stands in for the Android host here.
 * A SurfaceView has no Surface there, so this does RenderViewIm's thread's part: each frame it
 * calls the current screen's update and present. Each tap "x,y" (in the 800x480 screen that it
 * sets up) goes to the render view as a MotionEvent; the frame buffer is written to
 * target/start-N.png at the start and after each tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun
{
	public static void main(String[] args)
	{
		// the test class runs in Robolectric's own class loader: the taps go there as a property
		System.setProperty("start.taps", String.join(" ", args));
		for (Failure failure : JUnitCore.runClasses(StartRun.class).getFailures())
		{
			System.err.println(failure.getTrace());
			System.exit(1);
		}
		System.exit(0);
	}

	@Test
	public void run() throws Exception
	{
		MainGameIm game = Robolectric.buildActivity(MainActivity.class).setup().get();
		frames(game, 30);
		int n = 0;
		save(game, "target/start-" + n + ".png");
		for (String tap : System.getProperty("start.taps", "").trim().split("\\s+"))
		{
			if (tap.isEmpty()) continue;
			String[] xy = tap.split(",");
			tap(game, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			frames(game, 60);
			save(game, "target/start-" + (++n) + ".png");
		}
		System.out.println("wrote target/start-0.png to target/start-" + n + ".png");
	}

	public static void frames(MainGameIm game, int count)
	{
		for (int i = 0; i < count; i++)
		{
			if (game.getCurrentScreen().update(1 / 30f)) continue;
			game.getCurrentScreen().present(1 / 30f);
		}
	}

	public static void tap(MainGameIm game, float x, float y)
	{
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
		{
			MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
			game.renderView.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	public static Bitmap frame(MainGameIm game)
	{
		return game.renderView.frameBuff;
	}

	static void save(MainGameIm game, String file) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			frame(game).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
