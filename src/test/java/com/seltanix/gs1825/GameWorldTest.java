/*
 * Drives GameWorld directly on small definitions built by Defs, without Android. Each test sets
 * location rows, steps update with fixed times, feeds touches through UserTouch and reads flags
 * from gameDef[6][0], items, texts, hero fields or exported state. The default locale is set to
 * English before each test and restored after, so results do not depend on the machine's locale.
 */
package com.seltanix.gs1825;

import static com.seltanix.gs1825.Defs.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Locale;
import org.junit.*;

public class GameWorldTest {
	// points 1 at (100,100), size 100, and 2 at (60,70), size 50
	static final String HERO = "29:100,60|30:100,70|31:,|32:,|33:100,50|";
	Locale was = Locale.getDefault();

	@Before public void en() { Locale.setDefault(Locale.ENGLISH); }
	@After public void back() { Locale.setDefault(was); }

	static String flags(GameWorld g) { return Arrays.toString(g.gameDef[6][0]); }

	@Test public void heroAnimationStepSetsItsFlagAndReleasesTheAction() {
		// Anim 2's step 2 sets flag 3 to 7, and the action resumes only after the animation's
		// steps run, so flag 1 is set after the third update.
		GameWorld g = world(HERO + "39:10000|A:27/2;21/1/1");
		g.update(0.1f);
		assertEquals("[0, 0, 7, 0, 0]", flags(g));
		g.update(0.1f);
		g.update(0.1f);
		assertEquals("[1, 0, 7, 0, 0]", flags(g));
	}

	@Test public void tooManySavedFlagsFallBackToAPlayableLocationOne() {
		GameWorld g = new GameWorld(Assets.DIVIDER1, Assets.DIVIDER2, Assets.DIVIDER3, Assets.DIVIDER4);
		g.ParseGameData(secs(HERO + "2:5|11:5|15:1|16:1|23:10", HERO), false);
		// ImportState returns false here, and the world left is location 1 with object 5 and
		// animation 5, which the exported state confirms after one update.
		assertFalse(g.ImportState("en,2,2,0,1,3,9,0,0,0,0,0,0,0,0,0,0"));
		assertEquals(5, g.GetGameObject(0)[1]);
		assertEquals(5, g.GetGameAnimObj(0)[1]);
		g.update(0.1f);
		assertTrue(g.ExportState(true).startsWith("en,1,1,0,0,5,"));
	}

	@Test public void walkTakesTheCheaperRouteSnapsOntoPointsAndFaces() {
		int[] x = {10, 35, 80, 80}, y = {50, 50, 15, 50};
		GameWorld g = world("28:1,2,3,4,5|29:10,35,80,80,200|30:50,50,15,50,200|31:,,,,|32:,,,,|33:100,100,100,100,100"
			+ "|34:1,2,2,4|35:4,1,4,3|36:3,3,3,3|37:3,3,3,3|38:10,1,1,1|39:10000|A:25/4;25/3;25/5;21/1/1");
		String path = "";
		// x and y are indexed by point number minus one; at each change of heropoint the hero must
		// sit exactly on that point, and the walk goes 1 to 2 (35,50), to 4 (80,50), to 3 (80,15).
		for (int t = 0; t < 20 && g.heropoint != 3; t++) {
			int p = g.heropoint;
			g.update(0.1f);
			if (g.heropoint == p) continue;
			path += p = g.heropoint;
			assertEquals(x[p - 1], g.herox, 0);
			assertEquals(y[p - 1], g.heroy, 0);
			if (p == 4) assertEquals(12, g.heroanim); // right, along the last hop
		}
		assertEquals("243", path);
		// From point 4 (80,50) to 3 (80,15) y falls, so the hero faces up.
		assertEquals(13, g.heroanim); // up
		g.update(0.1f); // point 5 has no route: the walk ends at once and the action goes on
		assertEquals(3, g.heropoint);
		assertEquals(1, g.gameDef[6][0][0]);
	}

	@Test public void actionOpsRunInOrderAndTextsWaitForATap() {
		GameWorld g = world(HERO + "39:10000|A:21/1/5;22/1/3;23/1/1;24/2;24/3;36/2;37/4;38/6;38/7;40;35;31///Hello there;21/2/9");
		assertEquals(7, g.gameDef[6][0][0]);
		assertEquals(3, g.GetItemObj(0)[0]);
		assertEquals(1, g.GetItemObj(0)[7]);
		assertEquals(4, g.GetMusic(0));
		assertEquals(6, g.GetMusic(1));
		assertEquals(7, g.GetMusic(2));
		assertEquals(0, g.GetMusic(1));
		assertFalse(g.PauseNow());
		assertTrue(g.FadeIn()); // the fade holds the rest until the screen takes it
		assertFalse(g.FadeIn());
		g.update(0.1f);
		assertTrue(g.PauseNow());
		assertEquals(1, g.DtShowText()[0]);
		assertEquals("Hello there", g.GetShowText()[0]);
		g.UserTouch(0, 0, -1); // too soon after the text: ignored
		// A whole second lets the tap delay pass, yet flag 2 stays 0 while the text is open.
		g.update(1f);
		assertEquals(0, g.gameDef[6][0][1]);
		g.UserTouch(0, 0, -1);
		assertEquals(-1, g.DtShowText()[0]);
		g.update(0.1f);
		assertEquals(9, g.gameDef[6][0][1]);
	}

	@Test public void heroIsHiddenPlacedAndTakenToAnotherLocation() {
		GameWorld g = world(HERO + "39:10000|A:28;39;31///a;29/2/1;39;31///b;30/2/3/2", "29:1,2,3|30:1,2,3|31:,,|32:,,|33:100,100,100");
		assertEquals(-1, g.GetGameHeroObject(false)[0]);
		assertTrue(g.UnInterruptible());
		assertTrue(g.MenuInterrupt());
		g.update(1f);
		g.UserTouch(0, 0, -1);
		g.update(1f);
		assertFalse(g.herohidden || g.UnInterruptible());
		// Point 2 of the first location has x 60 and size 50, and facing 1 picks anim 11 (left).
		assertEquals(60, g.herox, 0);
		assertEquals(50, g.herosize);
		assertEquals(11, g.heroanim);
		g.WasNewLocation();
		g.UserTouch(0, 0, -1);
		g.update(0.1f);
		assertEquals(102, g.GetGameRoomPS());
		assertEquals(3, g.heropoint);
		// Point 3 of location 2 has x 3, and facing 2 picks anim 12 (right).
		assertEquals(3, g.herox, 0);
		assertEquals(12, g.heroanim);
		assertTrue(g.WasNewLocation());
	}

	@Test public void nestedIfElseBlocks() {
		// Flag 1 starts at 2 (section 6 replaced); each branch writes its own value into flags 2
		// to 5, so the final flags show which branch of each block ran.
		GameWorld g = world("6=2,0,0,0,0", "39:10000|A:3/1/2;21/2/1;7/1;21/2/2;7/0;4/1/2;21/3/1;7/1;5/1/1;21/3/2;7/1;21/3/3;7/0;7/0"
			+ ";6/1/2;3/1/2;21/4/1;7/0;21/4/2;7/0;1/1;21/5/1;7/1;21/5/2;7/0");
		assertEquals("[2, 1, 3, 0, 2]", flags(g));
	}

	@Test public void tapsJumpsOverlappingHotspotsAndAnItemOnTheHero() {
		GameWorld g = world(HERO + "39:1,2,3,4,10000|40:0,0,200,300|41:0,0,0,0|42:50,50,50,50|43:50,50,50,50"
			+ "|A:2/1;21/1/1;7/0,21/2/1;41/4,41/3,22/2/10;41/-1,2/2;21/3/1;7/0;22/4/1");
		// UserTouch's last argument is the inventory index of the dragged item, or -1 for a plain
		// tap, so 1 below means item 2.
		g.AddItem(1);
		g.AddItem(2);
		g.UserTouch(105, 110, 1); // item 2 dropped on the hero: the default action's op 2 takes it
		g.update(0.1f);
		assertEquals("[0, 0, 1, 2, 0]", flags(g));
		g.UserTouch(10, 10, -1); // action 1 wants item 1, so the overlapping action 2 runs
		for (int t = 0; t < 3; t++) g.update(0.1f);
		assertEquals("[0, 11, 1, 3, 0]", flags(g));
		g.UserTouch(10, 10, 0);
		g.update(0.1f);
		assertEquals("[1, 11, 1, 3, 0]", flags(g));
		g.UserTouch(210, 10, -1); // jumps to itself: ends
		g.update(0.1f);
		// doaction -1 means no action is running.
		assertEquals(-1, g.doaction);
		assertEquals("[1, 11, 1, 3, 0]", flags(g));
	}

	/**
	 * Field 0 of each object is the index to read next; the loop stops on -1 or on a return to 0,
	 * and field 3 of each visited object is appended.
	 */
	static String visible(GameWorld g) {
		String s = "";
		for (int i = 0, o[]; (o = g.GetGameObject(i))[0] != -1; i = o[0]) {
			s += o[3];
			if (o[0] == 0) break;
		}
		return s;
	}

	@Test public void objectsShowByFlagInAllThreeForms() {
		GameWorld g = world("2:5,5,5,5|4:1,2,3,4|6:0,2,11003,1|7:0,1,1,-1|3:,,,|5:,,,|8:,,,|9:,,,");
		String s = "";
		for (int f = 1; f <= 3; f++) {
			g.gameDef[6][0][0] = f;
			s += visible(g) + " ";
		}
		assertEquals("14 1 123 ", s);
	}

	@Test public void animationOptionsTurnsConditionsAndFlagEffects() {
		GameWorld g = world("11:5,5,5,5,5,5,5,5,5,5,5,5,5|15:1,1,1,2,2,3,3,4,4,5,5,6,6|16:1,2,3,1,5,1,3,1,3,1,2,1,3"
			+ "|19:,,,,,,,,,,,,|20:,,,,,,,,,1,,,|21:,2,,,,,,1,,,,,1|22:,-3,2,,,,,-4,,,,,1|23:10,10,10,10,10,10,10,10,10,10,10,10,10"
			+ "|26:8,52,2,10,1,0|27:0,0,0,2,0,0");
		String[] s = {"", "", "", "", ""};
		// Each anim's current step is appended after every update, so its whole sequence compares
		// as one string.
		for (int t = 0; t < 10; t++) {
			g.update(0.1f);
			for (int a = 0; a < 5; a++) s[a] += g.animsteps[a];
			if (t == 1) assertEquals(0, g.gameDef[6][0][1]); // anim 1 is on step 3, not left yet
		}
		assertEquals("2321232123", s[0]); // back and forth
		assertEquals("2342342342", s[1]); // repeat from step 2, turning before the last
		assertEquals("2344444444", s[2]); // stops keeping the step past the end
		assertEquals("2321111111", s[3]); // two turns, then stops (back on step 1 once: flag 4 + 1)
		assertEquals("0122222222", s[4]); // parked at 0 until anim 6 raises flag 1
		assertEquals("[1, 1, 4, 1, 0]", flags(g));
	}

	static String items(GameWorld g) {
		String s = "";
		for (int i = 0; i < g.GetItemObj(0)[7]; i++) s += g.GetItemObj(i)[0];
		return s;
	}

	@Test public void itemsCombineAreUsedUpAndSpeakTwoLanguages() {
		// Each CombineItems call returns the text of the combination it applied, or an empty text
		// when none applies.
		GameWorld g = world("9=1,3,4,4|2,2,5,1|4,5,,2|,,,|1,3,2,0|A,B,C,D");
		for (int i = 1; i <= 3; i++) g.AddItem(i);
		assertEquals("A", g.CombineItems(1, 0));
		assertEquals("234", items(g));
		assertEquals("B", g.CombineItems(0, 1));
		assertEquals("45", items(g));
		assertEquals("C", g.CombineItems(1, 0));
		g.AddItem(1);
		assertEquals("D", g.CombineItems(0, 1));
		assertEquals("412", items(g));
		assertEquals("", g.CombineItems(0, 0));
		g.DeleteItem(9);
		// Slot 1 holds item 1, whose name in Defs.BASE is "Key".
		assertEquals("Key", g.GetItemText(1));
		g.UserTouch(500, 0, 2); // an item with a text and no action to take it: its text shows
		g.update(0.1f);
		assertEquals("Hm", g.GetShowText()[0]); // shorter than a "#@#" marker
		g.MenuInterrupt();
		g.ItemTaken();
		g.UserTouch(500, 0, 1); // '#@#2': used up, flag 2 raised
		g.update(0.1f);
		assertEquals("42", items(g));
		assertEquals(1, g.gameDef[6][0][1]);
		g.MaybeDeleteItem(1); // "Hm" is kept
		assertEquals("42", items(g));
		g.ChangeLanguage("de");
		g.SetLanguage(1, String.join(Assets.DIVIDER3, "a1,a2,a3,a4,a5,n1,n2,n3,n4,n5,c1,c2,c3,c4".split(",")));
		// Slot 0 holds item 4 and slot 1 item 2, so the German name n4 and action text a2 are
		// returned; item 1's marker text stays as it is.
		assertEquals("n4", g.GetItemText(0));
		assertEquals("a2", g.GetItemAcText(1));
		g.AddItem(1);
		assertEquals("#@#2", g.GetItemAcText(2));
		g.AddItem(3);
		// Slots 1 and 3 hold items 2 and 3, the second combination, so its German text c2 is
		// returned.
		assertEquals("c2", g.CombineItems(1, 3));
		for (int i = 0; i < 60; i++) g.AddItem(5); // a full inventory takes no more
		assertEquals(55, g.GetItemObj(0)[7]);
	}

	@Test public void textsWrapBreakCutAndCap() {
		GameWorld g = world();
		String x30 = "x".repeat(30), b30 = "b".repeat(30);
		g.PrepareText(99, "Aaaa " + b30 + " cc " + x30 + " a yy @$@ zz");
		assertEquals("[Aaaa, " + b30 + " cc, " + x30 + ", a yy, zz]",
			Arrays.toString(Arrays.copyOf(g.GetShowText(), g.DtShowText()[1])));
		assertTrue(g.MenuInterrupt()); // kind 99 holds nothing
		// A word longer than a line is cut after 34 characters, the rest going to the next line.
		g.PrepareText(1, x30 + "abcdefghij");
		assertArrayEquals(new int[] {1, 2}, g.DtShowText());
		assertEquals(x30 + "abcd", g.GetShowText()[0]);
		assertEquals("efghij", g.GetShowText()[1]);
		g.PrepareText(100, "ok");
		assertTrue(g.MenuInterrupt()); // kind 100 releases the wait
		g.PrepareText(2, "w0 @$@ w1 @$@ w2 @$@ w3 @$@ w4 @$@ w5 @$@ w6 @$@ w7 @$@ w8 @$@ w9 @$@ w10 @$@ w11");
		// Twelve parts split by "@$@", but only ten lines are kept.
		assertEquals(10, g.DtShowText()[1]);
		assertEquals("w9", g.GetShowText()[9]);
		assertFalse(g.MenuInterrupt());
	}

	@Test public void stateRoundTripsWithAnimationsAndTheDefaultAction() {
		String loc = "11:5,5,5|15:1,1,1|16:1,2,3|19:,,|20:,,|21:,1,|22:,-5,|23:50,50,50|26:8|39:10000|A:31///Hi;38/0";
		GameWorld g = world(loc);
		g.AddItem(3);
		g.SetMusic(2);
		g.gameDef[6][0][4] = 6;
		for (int t = 0; t < 3; t++) g.update(0.5f);
		g.update(0.25f);
		String s = g.ExportState(false);
		assertEquals("en,1,1,2,1,3,5,0,0,0,0,7,2,1,2,0.25,1", s);
		GameWorld h = world(loc);
		// Importing a state in the current language returns false, and exporting it again gives
		// the same string.
		assertFalse(h.ImportState(s));
		assertEquals(s, h.ExportState(false));
		g.update(1f);
		h.update(1f);
		g.UserTouch(0, 0, -1);
		g.update(0.1f);
		h.update(0.1f);
		s = g.ExportState(false);
		assertEquals(s.replaceAll("0$", "1"), h.ExportState(false)); // same steps; h still shows its text
		h = world(loc);
		h.ImportState(s);
		assertEquals(-1, h.DtShowText()[0]); // not running when saved: not restarted
		assertEquals(s, h.ExportState(false));
	}

	@Test public void languagesCycleAndAStateInAnotherLanguageIsTakenTwice() {
		GameWorld g = world("39:10000|A:31///Hi");
		// With no name given, ChangeLanguage moves to the next language and returns its display
		// name.
		assertEquals("Deutsch", g.ChangeLanguage(""));
		assertTrue(g.MenuInterrupt()); // the text that waited was closed
		assertEquals("français", g.ChangeLanguage(""));
		assertEquals("Eng", g.ChangeLanguage(""));
		g.ChangeLanguage("de");
		assertEquals("--", g.ChangeLanguage("--"));
		String s = "de,1,1,0,1,2,5,0,0,0,0,0,0";
		// The state's language differs the first time, so ImportState returns true and the items
		// are empty; the second import, now in the same language, returns false.
		assertTrue(g.ImportState(s));
		assertEquals(0, g.GetItemObj(0)[7]);
		assertFalse(g.ImportState(s));
		assertEquals(s, g.ExportState(true));
	}
}
