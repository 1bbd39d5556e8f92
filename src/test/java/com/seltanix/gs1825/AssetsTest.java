/*
 * Tests Assets under Robolectric with files written to the activity's files directory. It covers
 * game data and images read from there and cached, the fallback to the assets, the music file type
 * chosen by number, saved text that outlives an activity, and downloads from a local HTTP server.
 * The static Assets fields are reset after each test so that no state carries over.
 */
package com.seltanix.gs1825;

import static org.junit.Assert.*;

import com.seltanix.androidgames.framework.Pixelmap;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AssetsTest {
	MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
	File dir = a.getFilesDir();

	@After public void reset() {
		Assets.InAssets = Assets.scmaxval = Assets.pnmaxval = 0;
		Assets.scrs = Assets.itms = null;
		Assets.allgcode = "";
		Assets.gamedef = null;
	}

	File write(String name, byte[] b) throws IOException {
		return Files.write(new File(dir, name).toPath(), b).toFile();
	}

	void image(String name, int w) throws IOException {
		// Writes a w-by-3 picture whose format name is the file name from its fourth character on,
		// so "11.jpg" gives "jpg".
		ImageIO.write(new BufferedImage(w, 3, BufferedImage.TYPE_INT_RGB), name.substring(3), new File(dir, name));
	}

	@Test public void gameDataAndImagesComeFromTheFilesDirectoryAndAreKeptUntilDisposed() throws Exception {
		String[] secs = Defs.secs("1=7,3", "2=4,2");
		Assets.allgcode = "abcdefghijklmno";
		// The data file is named after InAssets, here 1_gamedef.txt, and holds the sections joined
		// by DIVIDER1 and passed through DtDecode.
		write("1_gamedef.txt", Assets.DtDecode(String.join(Assets.DIVIDER1, secs), "abchijklmno").getBytes());
		Assets.InAssets = 1;
		assertTrue(Assets.LoadGameData(a));
		assertArrayEquals(secs, Assets.gamedef);
		assertEquals(3, Assets.scrs.length);
		assertEquals(2, Assets.itms.length);
		// Images are named with InAssets and then the number; kind 1 reads a .jpg and kind 2 a
		// .png, as the asserts below show.
		image("11.jpg", 4);
		image("12.png", 5);
		Pixelmap p = Assets.GetImage(a, 1, 1);
		assertEquals(4, p.getWidth());
		// The same picture comes back until DisposeAll drops it.
		assertSame(p, Assets.GetImage(a, 1, 1));
		assertEquals(5, Assets.GetImage(a, 2, 2).getWidth());
		assertNull(Assets.GetImage(a, 2, 1)); // no 11.png
		assertNull(Assets.GetImage(a, 1, 4));
		Assets.DisposeAll();
		assertNotSame(p, Assets.GetImage(a, 1, 1));
		Assets.InAssets = 0;
		Assets.DisposeAll();
		assertNull(Assets.GetImage(a, 2, 2)); // the assets hold no 2.png
	}

	@Test public void gameDataWithoutScreensFallsBackToTheAssetsAndNoDataAtAllIsFalse() throws Exception {
		Assets.allgcode = "abcdefghijklmno";
		write("2_gamedef.txt", Assets.DtDecode(String.join(Assets.DIVIDER1, Defs.secs()), "abchijklmno").getBytes());
		Assets.InAssets = 2;
		assertFalse(Assets.LoadGameData(a)); // the assets hold no game data either
		// The failed load sets InAssets to 0, which reads from the assets.
		assertEquals(0, Assets.InAssets);
		Assets.InAssets = 3; // no 3_gamedef.txt
		assertFalse(Assets.LoadGameData(a));
	}

	@Test public void musicEvenIsMidiOddIsOgg() throws Exception {
		// Every data source is reported as playable media, so prepare succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		for (String n : new String[] {"12.mid", "13.ogg", "14.ogg", "15.mid"}) write(n, new byte[1]);
		// With InAssets 1, even numbers read 1N.mid and odd numbers 1N.ogg, so numbers 2 and 3
		// find a file while 4 and 5 do not.
		assertNull(Assets.GetMusic(a, 2)); // the assets hold no 2.mid
		Assets.InAssets = 1;
		assertNotNull(Assets.GetMusic(a, 2));
		assertNotNull(Assets.GetMusic(a, 3));
		assertNull(Assets.GetMusic(a, 4));
		assertNull(Assets.GetMusic(a, 5));
	}

	@Test public void savedGameOutlivesTheActivity() {
		Assets.saveTextFile(a, "s.txt", "en,1,1,0");
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("en,1,1,0", Assets.LoadSavedGame(b, "s.txt"));
		Assets.saveTextFile(b, "s.txt", "de");
		assertEquals("de", Assets.LoadSavedGame(a, "s.txt"));
		// A missing file reads as an empty string.
		assertEquals("", Assets.LoadSavedGame(a, "none.txt"));
	}

	@Test public void downloadCopiesAChunkACallOrReturnsTheWholeResponse() throws Exception {
		byte[] big = new byte[10000];
		for (int i = 0; i < big.length; i++) big[i] = (byte) ('a' + i % 26);
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/none") ? 404 : 200, big.length);
			x.getResponseBody().write(big);
			x.close();
		});
		s.start();
		try {
			String u = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
			assertEquals("", Assets.DownLoadGame(a, u + "big", "g.zip", 3, false));
			File f = new File(dir, "3_g.zip");
			// Without the last flag one call copies only a first chunk, of at most 4096 bytes,
			// into a file named with the number and the name.
			assertTrue(f.length() > 0 && f.length() <= 4096);
			// Calls with the flag set and no URL go on with the same download until all 10000
			// bytes are in the file.
			for (int i = 0; i < 5; i++) Assets.DownLoadGame(a, null, "g.zip", 3, true);
			assertArrayEquals(big, Files.readAllBytes(f.toPath()));
			// Without a file name the whole response comes back as a string, and a 404 gives null.
			assertEquals(new String(big), Assets.DownLoadGame(a, u + "big", null, 0, false));
			assertNull(Assets.DownLoadGame(a, u + "none", null, 0, false));
		} finally {
			s.stop(0);
		}
	}
}
