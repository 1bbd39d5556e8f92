/*
 * Builds a small game, writes it with generated pictures and empty sound files into the app's
 * files folder, starts MainActivity under Robolectric and plays it with taps and frames through
 * StartRun. The tests check rendered pixels and the GameWorld of the current GameScreen. makeGame
 * runs before each test and clear resets the static Assets fields after it. start must run first,
 * since tap, pixel, text and items use the game and screen it stores. takeItems is the shared
 * opening several tests build on.
 */
package com.seltanix.gs1825;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.seltanix.androidgames.framework.impl.MainGameIm;
import com.seltanix.androidgames.framework.impl.StartRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/** Plays a small game that the test makes, through MainActivity as the program joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest
{
	/**
	 * Fill colours of the generated background, object, item and hero pictures; pixel checks
	 * compare against them, so they must stay distinct.
	 */
	static final int BACKGROUND = 0xff1a237e, OBJECT = 0xffe53935, ITEM = 0xfffdd835, HERO = 0xff43a047;
	File dir;
	ActivityController<MainActivity> controller;
	MainGameIm game;
	GameScreen screen;

	/**
	 * Location 1: an object at (600,100) with a hotspot that walks the hero from point 1 (200,400)
	 * to point 2 (600,400), shows a text and gives items 1 and 2; a door hotspot that takes item 1;
	 * a default action that starts music 1 and sound 2. Items 1 and 2 combine into item 3.
	 */
	static String definition()
	{
		// Defs.secs replaces sections 0-3 and 6-9 and builds location 1 from the last string; its
		// three actions are separated by ',', and the sections are joined with DIVIDER1 into one
		// text.
		return String.join(Assets.DIVIDER1, Defs.secs("0=1,1,2,0|1,1,1,1|en,English,2,de", "1=1", "2=1,2,3",
			"3=40,20,30|40,20,60", "6=0,0", "7=|2,2,2|0,0,0|,,|key,rope,tool", "8=|3|0|0|0|1|1|15|60|||||0",
			"9=1|2|3|0|3|You make a tool.",
			"2:1|3:0|4:600|5:100|8:1|9:100|28:0,0|29:200,600|30:400,400|31:0,0|32:2,2|33:100,100"
			+ "|34:1|35:2|36:1|37:1|38:1|39:1,2,10000|40:560,300,0|41:60,100,0|42:120,100,0|43:120,100,0"
			+ "|A:25/2;31/0//You find a key.;24/1;24/2,2/1;31/1//The key fits.;36/1;7/0,37/1;38/2"));
	}

	void write(String name, String text) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(new File(dir, name)))
		{
			out.write(text.getBytes("UTF8"));
		}
	}

	void picture(String name, int width, int height, int color) throws Exception
	{
		// A one-colour picture, so any pixel drawn from it should match that colour within
		// assertColor's tolerance.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(new File(dir, name)))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Before
	public void makeGame() throws Exception
	{
		// Assets fields are static and outlive a test, which is why clear must undo what is set
		// here.
		dir = RuntimeEnvironment.getApplication().getFilesDir();
		// The shadow media player needs info for each source; every source gets a 1000 ms length
		// and no preparation delay, so the empty music and sound files can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Assets.allgcode = "testkey0123456789";
		Assets.InAssets = 1;
		write("1_gamedef.txt", Assets.DtDecode(definition(), "tes" + "0123456789"));
		// German texts joined by DIVIDER3; languageChanged expects the first one after switching
		// to German.
		write("1de.txt", "Du findest einen Schluessel." + Assets.DIVIDER3 + "Der Schluessel passt.");
		picture("11.jpg", 800, 480, BACKGROUND);
		picture("11.png", 40, 40, OBJECT);
		picture("12.png", 20, 20, ITEM);
		picture("13.png", 30, 60, HERO);
		write("11.ogg", "");
		write("12.mid", "");
	}

	@After
	public void clear()
	{
		Assets.allgcode = "";
		Assets.InAssets = 0;
	}

	void start()
	{
		// Two frames let the game reach its GameScreen; the cast throws if another screen is still
		// current.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		frames(2);
		screen = (GameScreen) game.getCurrentScreen();
	}

	void frames(int count)
	{
		StartRun.frames(game, count);
	}

	void tap(int x, int y)
	{
		StartRun.tap(game, x, y);
		// Forty frames let the walk, action or text a tap starts run before the test checks.
		frames(40);
	}

	int pixel(int x, int y)
	{
		// Alpha is forced to 0xff so comparisons look only at RGB.
		return StartRun.frame(game).getPixel(x, y) | 0xff000000;
	}

	String text()
	{
		return screen.world.DtShowText()[0] == -1 ? null : screen.world.GetShowText()[0];
	}

	int[] items()
	{
		// GetItemObj(0)[7] is the number of items carried, and field 0 of each slot is its item
		// number.
		int[] items = new int[screen.world.GetItemObj(0)[7]];
		for (int i = 0; i < items.length; i++)
			items[i] = screen.world.GetItemObj(i)[0];
		return items;
	}

	static void assertColor(int expected, int actual)
	{
		// Compares blue, green and red bytes separately, each within 8.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 8);
	}

	void takeItems()
	{
		tap(620, 120);
		assertEquals("You find a key.", text());
		// The hero picture is 30 wide, so its left edge at 585 plus 15 gives 600, point 2's x.
		assertEquals(600, screen.world.GetGameHeroObject(true)[3] + 15);
		tap(400, 300);
		assertNull(text());
		assertArrayEquals(new int[] {1, 2}, items());
	}

	@Test
	public void locationOneIsDrawnWithTheHeroAndAnObject() throws Exception
	{
		start();
		// The hero stands at point 1 (200,400) and is 60 high, so y 370 falls on its body.
		assertColor(BACKGROUND, pixel(400, 250));
		assertColor(OBJECT, pixel(620, 120));
		assertColor(HERO, pixel(200, 370));
		assertColor(Color.rgb(0x26, 0x32, 0x38), pixel(40, 400));
	}

	@Test
	public void tapOnHotspotWalksTheHeroAndRunsItsAction()
	{
		start();
		takeItems();
		assertColor(HERO, pixel(600, 370));
		// Inventory cells start at x 80 and are 64 wide, so the first cell's centre is (112,448).
		assertColor(ITEM, pixel(80 + 32, 480 - 32));
	}

	@Test
	public void itemUsedOnHotspot()
	{
		start();
		takeItems();
		// Tapping the item shows its name; tapping the door then runs the action that takes item
		// 1, leaving item 2.
		tap(80 + 32, 480 - 32);
		assertEquals("key", text());
		tap(350, 150);
		assertEquals("The key fits.", text());
		tap(400, 300);
		assertArrayEquals(new int[] {2}, items());
	}

	@Test
	public void twoItemsCombined()
	{
		start();
		takeItems();
		tap(80 + 32, 480 - 32);
		// With item 1 selected, tapping item 2 in the next cell combines them as section 9
		// defines.
		tap(80 + 64 + 32, 480 - 32);
		assertEquals("You make a tool.", text());
		assertArrayEquals(new int[] {3}, items());
	}

	@Test
	public void languageChanged()
	{
		start();
		tap(40, 32);
		assertEquals("Deutsch", text());
		tap(620, 120);
		assertEquals("Du findest einen Schluessel.", text());
	}

	@Test
	public void pauseSavesTheStateAndNewStartRestoresIt()
	{
		start();
		takeItems();
		// A full shutdown, then a new activity, must bring back items and hero position.
		controller.pause().stop().destroy();
		start();
		assertArrayEquals(new int[] {1, 2}, items());
		assertColor(HERO, pixel(600, 370));
	}

	@Test
	public void newGameStartsOver()
	{
		start();
		takeItems();
		// The button at (40,96) starts a new game: no items, hero back at point 1.
		tap(40, 96);
		assertArrayEquals(new int[0], items());
		assertColor(HERO, pixel(200, 370));
	}

	@Test
	public void musicAndSoundPlayFromGetMusic()
	{
		start();
		assertTrue(Assets.music[0].isPlaying());
		assertTrue(Assets.music[1].isPlaying());
		// Pausing the activity stops the music.
		controller.pause();
		assertFalse(Assets.music[0].isPlaying());
	}

	@Test
	public void moreGamesOpensTheGamesPage()
	{
		start();
		tap(40, 160);
		tap(400, 240);
		Intent intent = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Assets.GetwwwGames("en"), intent.getDataString());
		tap(100, 20);
		assertFalse(screen.moreGames);
	}
}
