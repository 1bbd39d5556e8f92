/*
 * Checks the framework under Robolectric on screens of given sizes. The tests cover startup, where
 * touches land in the 800x480 buffer, letterboxing on screens of other shapes, key events, reuse
 * of touch events and picture loading. Each test starts its own MainActivity and drives it with
 * StartRun's frame and tap helpers.
 */
package com.seltanix.androidgames.framework.impl;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import com.seltanix.androidgames.framework.Graphics.PixelmapFormat;
import com.seltanix.androidgames.framework.Input;
import com.seltanix.androidgames.framework.Pixelmap;
import com.seltanix.gs1825.Assets;
import com.seltanix.gs1825.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainGameImTest
{
	static MainGameIm start()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static List<Input.TouchEvent> touches(MainGameIm game, float... xy)
	{
		for (int i = 0; i < xy.length; i += 2)
			StartRun.tap(game, xy[i], xy[i + 1]);
		// Copied so that a later call's events can be compared with this list, as
		// touchEventsAreReusedFromThePool does.
		return new ArrayList<Input.TouchEvent>(game.getInput().getTouchEvents());
	}

	@Test
	public void startReachesGameScreenWithMenuArtAndErrorTextWithoutGameData()
	{
		MainGameIm game = start();
		StartRun.frames(game, 2);
		assertEquals("GameScreen", game.getCurrentScreen().getClass().getSimpleName());
		assertNotNull(Assets.menubuttons);
		Bitmap frame = StartRun.frame(game);
		// Alpha is forced to full on the read pixel, and the values are compared as numbers within
		// a tolerance; (40,400) and (10,10) both lie in the 80-pixel menu strip.
		assertEquals(Color.rgb(0x26, 0x32, 0x38), frame.getPixel(40, 400) | 0xff000000, 0x00070307);
		assertEquals(Color.rgb(0x00, 0x83, 0x8f), frame.getPixel(10, 10) | 0xff000000, 0x00070307);
		int lit = 0;	// the error text, white on black
		// PresentText writes the UI text from x 104 with its baseline at y 40, so bright pixels
		// show here.
		for (int x = 100; x < 300; x++)
			for (int y = 15; y < 45; y++)
				if (Color.red(frame.getPixel(x, y)) > 200) lit++;
		assertTrue(lit > 50);
		assertEquals(Color.BLACK, frame.getPixel(400, 300));
	}

	@Test
	public void touchesLandInFrameBufferCoordinates()
	{
		List<Input.TouchEvent> events = touches(start(), 400, 240);
		assertEquals(2, events.size());
		assertEquals(Input.TouchEvent.TOUCH_DOWN, events.get(0).type);
		assertEquals(Input.TouchEvent.TOUCH_UP, events.get(1).type);
		// On an 800x480 screen the scale is 1, so a tap at 400,240 keeps its coordinates.
		assertEquals(400, events.get(1).x);
		assertEquals(240, events.get(1).y);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port-mdpi")
	public void tallScreenIsLetterboxedAboveAndBelowAndTouchesOutsideAreDropped()
	{
		// 480x800: the 800x480 picture is 480x288 high, 256 from the top
		List<Input.TouchEvent> events = touches(start(), 240, 100, 240, 400, 120, 256 + 288 + 10);
		// Taps at y 100 and y 554 fall outside the picture band and are dropped; the middle tap
		// maps to x 240 * 800 / 480 = 400 and y (400 - 256) * 480 / 288 = 240.
		assertEquals(2, events.size());
		assertEquals(400, events.get(0).x);
		assertEquals(240, events.get(0).y);
	}

	@Test
	@Config(qualifiers = "w1000dp-h400dp-land-mdpi")
	public void wideScreenIsLetterboxedLeftAndRight()
	{
		// 1000x400: the picture is 667x400, 167 from the left
		List<Input.TouchEvent> events = touches(start(), 100, 200, 500, 200, 950, 200);
		assertEquals(2, events.size());
		// The middle tap maps to about (500 - 167) * 800 / 667, close to 399 or 400, so a
		// tolerance of 1 is allowed; y 200 of 400 gives 240.
		assertEquals(399, events.get(0).x, 1);
		assertEquals(240, events.get(0).y);
	}

	@Test
	public void keyPressComesOutOfKeyEventsAndKeyPressed()
	{
		MainGameIm game = start();
		game.renderView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertTrue(game.getInput().keyPressed(KeyEvent.KEYCODE_A));
		List<Input.KeyEvent> keys = game.getInput().getKeyEvents();
		assertEquals(1, keys.size());
		assertEquals(Input.KeyEvent.KEY_DOWN, keys.get(0).type);
		assertEquals(KeyEvent.KEYCODE_A, keys.get(0).keyCode);
		assertEquals('a', keys.get(0).keyChr);
		game.renderView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		assertFalse(game.getInput().keyPressed(KeyEvent.KEYCODE_A));
		assertEquals(Input.KeyEvent.KEY_UP, game.getInput().getKeyEvents().get(0).type);
	}

	@Test
	public void touchEventsAreReusedFromThePool()
	{
		MainGameIm game = start();
		List<Input.TouchEvent> first = touches(game, 10, 10);
		touches(game, 20, 20);
		List<Input.TouchEvent> third = touches(game, 30, 30);
		// The third batch holds only objects from the first batch, yet carries the new
		// coordinates.
		for (Input.TouchEvent event : third)
			assertTrue(first.contains(event));
		assertEquals(30, third.get(0).x);
	}

	@Test
	public void newPixelmapReadsAnAssetOrTheGivenFile() throws Exception
	{
		MainGameIm game = start();
		Pixelmap asset = game.getGraphics().newPixelmap("menuleft.png", PixelmapFormat.ARGB4444, null);
		assertEquals(80, asset.getWidth());
		assertEquals(480, asset.getHeight());
		File file = new File(game.getFilesDir(), "5.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap.createBitmap(5, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A file path takes precedence over the asset name, so the 5x7 file is read instead of the
		// 80x480 asset.
		Pixelmap own = game.getGraphics().newPixelmap("menuleft.png", PixelmapFormat.RGB565, file.getPath());
		assertEquals(5, own.getWidth());
		assertEquals(7, own.getHeight());
	}
}
