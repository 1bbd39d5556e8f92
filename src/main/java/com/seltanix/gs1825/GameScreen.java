/*
 * Runs the game on top of GameWorld, which holds the game state; this screen turns input into
 * world calls and world state into pictures and sounds. The constructor loads the game data, the
 * texts and any saved state. update handles the back key and taps first, then steps the world and
 * reacts to what it reports: a new location, a taken item, music, a fade, a pause or a restart.
 * present draws the background, the sprites ordered by element 9, the inventory, the text, the
 * menu strip and any overlays. Without game data only the menu and one UI text appear.
 */
package com.seltanix.gs1825;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.seltanix.androidgames.framework.Game;
import com.seltanix.androidgames.framework.Graphics;
import com.seltanix.androidgames.framework.Input.KeyEvent;
import com.seltanix.androidgames.framework.Input.TouchEvent;
import com.seltanix.androidgames.framework.Pixelmap;
import com.seltanix.androidgames.framework.Screen;
import com.seltanix.androidgames.framework.SndMusic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameScreen extends Screen
{
	// the menu strip is on the left, the inventory along the bottom of the scene
	static final int MENU_WIDTH = 80;
	/**
	 * Side of an inventory slot in frame-buffer pixels; the slots form one row along the bottom,
	 * starting just right of the menu.
	 */
	static final int SLOT = 64;
	static final int LINE = 30;

	GameWorld world;
	boolean loaded;
	Pixelmap background;
	int selected = -1;	// the selected inventory slot
	int shownItem = -1;	// the slot of an item just taken, shown until the next tap
	/**
	 * Number of the looping music on channel 0, or 0 for none; update restarts channel 0 only when
	 * the world's number differs from this.
	 */
	int musicNow = 0;
	/**
	 * Opacity of a black cover over the frame: set to 1 when the world starts a fade-in, then
	 * lowered by the frame time in each present until it reaches 0 or below.
	 */
	float fade = 0;
	/**
	 * Set when the world asks to pause; the world is not stepped again until the next tap right of
	 * the menu.
	 */
	boolean hold = false;
	/**
	 * While true, taps and the back key act only on the more-games picture.
	 */
	boolean moreGames = false;

	public GameScreen(Game game)
	{
		super(game);
		world = new GameWorld(Assets.DIVIDER1, Assets.DIVIDER2, Assets.DIVIDER3, Assets.DIVIDER4);
		loaded = Assets.LoadGameData(game);
		if (loaded)
		{
			world.ParseGameData(Assets.gamedef, false);
			LoadTexts();
			String saved = Assets.LoadSavedGame(game, SaveFile());
			// true: the saved state is in another language, whose texts are loaded first
			if (world.ParseGameDataX(saved))
			{
				LoadTexts();
				world.ParseGameDataX(saved);
			}
		}
	}

	static String SaveFile()
	{
		return Assets.InAssets + "_savedgame.txt";
	}

	void LoadTexts()
	{
		// SetLanguage with kind 0 returns the name of the language file to load; for "--" no file
		// is loaded.
		String lang = world.SetLanguage(0, "");
		if (!lang.equals("--"))
			world.SetLanguage(1, Assets.LoadLangData(game, lang));
		world.SetUILanguage(1, Assets.LoadUILangData(game, world.SetUILanguage(0, "")));
	}

	void Save()
	{
		if (loaded)
			Assets.saveTextFile(game, SaveFile(), world.ExportState(false));
	}

	@Override
	public boolean update(float deltaTime)
	{
		// Only the release of the back key counts; its down event and every other key are skipped.
		for (KeyEvent key : game.getInput().getKeyEvents())
		{
			if (key.type != KeyEvent.KEY_UP || key.keyCode != android.view.KeyEvent.KEYCODE_BACK)
				continue;
			if (moreGames)
				CloseMoreGames();
			else
			{
				// finishing pauses this screen, which saves the state
				((Activity) game).finish();
				return false;
			}
		}
		for (TouchEvent touch : game.getInput().getTouchEvents())
		{
			if (touch.type == TouchEvent.TOUCH_UP)
				Tap(touch.x, touch.y);
		}
		// Taps were already handled above, so the menu and a tap to continue still work while held
		// or without data.
		if (!loaded || hold)
			return false;

		world.update(deltaTime);

		if (world.WasNewLocation())
		{
			// A new location drops every cached image before its background loads, so only the
			// current place's pictures stay cached.
			Assets.DisposeAll();
			background = Assets.GetImage(game, 1, world.GetBackground());
		}
		int taken = world.ItemTaken();
		if (taken != -1)
			shownItem = taken;
		int music = world.GetMusic(0);
		if (music != musicNow)
		{
			musicNow = music;
			// Channel 0 carries the looping music; with music off it gets 0, which only stops what
			// is playing.
			Play(0, Assets.nomusic ? 0 : music, true);
		}
		for (int ch = 1; ch <= 2; ch++)
		{
			int sound = world.GetMusic(ch);
			if (sound != 0 && !Assets.nosound)
				Play(ch, sound, false);
		}
		if (world.FadeIn())
			fade = 1;
		if (world.PauseNow())
		{
			Save();
			hold = true;
		}
		if (world.SystemRestart(false))
		{
			world.DontLoadSaved();
			world.ParseGameData(Assets.gamedef, true);
			world.ParseGameDataX("");
			selected = -1;
			shownItem = -1;
		}
		return false;
	}

	void Play(int ch, int number, boolean looping)
	{
		// A channel holds at most one player: the old player is released first, and number 0
		// leaves the channel empty.
		if (Assets.music[ch] != null)
		{
			Assets.music[ch].dispose();
			Assets.music[ch] = null;
		}
		if (number == 0)
			return;
		Assets.music[ch] = Assets.GetMusic(game, number);
		if (Assets.music[ch] != null)
		{
			Assets.music[ch].setLooping(looping);
			Assets.music[ch].play();
		}
	}

	void Tap(int x, int y)
	{
		if (moreGames)
		{
			Pixelmap view = Assets.moregames;
			// The picture is centred, so on the 800x480 buffer a 400x240 picture spans x 200 to
			// 599 and y 120 to 359; a tap outside closes it, and a tap inside opens the web page.
			int left = (game.getGraphics().getWidth() - view.getWidth()) / 2;
			int top = (game.getGraphics().getHeight() - view.getHeight()) / 2;
			if (x < left || x >= left + view.getWidth() || y < top || y >= top + view.getHeight())
				CloseMoreGames();
			else
			{
				try
				{
					((Activity) game).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Assets.GetwwwGames(loaded ? world.SetUILanguage(0, "") : null))));
				}
				catch (ActivityNotFoundException e)
				{
					;
				}
			}
			return;
		}
		if (x < MENU_WIDTH)
		{
			MenuTap(y);
			return;
		}
		if (!loaded)
			return;
		hold = false;
		// names and language names (kinds 99 and over) stay until the next tap
		if (world.DtShowText()[0] >= 99)
			world.DtShowText()[0] = -1;
		// An item shown as just taken is handled at the next tap: MaybeDeleteItem runs if its
		// slot's element 0 is not -1, then GetItemObj(-1) runs either way.
		if (shownItem != -1)
		{
			if (world.GetItemObj(shownItem)[0] != -1)
				world.MaybeDeleteItem(shownItem);
			world.GetItemObj(-1);
			shownItem = -1;
		}
		// With 80 pixels of menu and 64 per slot, x 250 gives (250 - 80) / 64 = 2; a tap counts as
		// an item tap only in the bottom 64 rows and for a slot below the count in element 7.
		int slot = (x - MENU_WIDTH) / SLOT;
		if (!Assets.noitems && y >= game.getGraphics().getHeight() - SLOT && slot < world.GetItemObj(slot)[7])
		{
			if (!world.UnInterruptible())
				ItemTap(slot);
			return;
		}
		// Any other tap in the scene goes to the world with the selected slot, or -1 when none is
		// selected, and the selection then ends.
		world.UserTouch(x, y, selected);
		selected = -1;
	}

	void ItemTap(int slot)
	{
		// The first tap selects an item and shows its text as kind 99, a second tap on the same
		// item deselects it, and a tap on another item combines the two, showing the result as
		// kind 1 unless it is empty.
		if (selected == -1)
		{
			selected = slot;
			world.PrepareText(99, world.GetItemText(slot));
		}
		else if (selected == slot)
			selected = -1;
		else
		{
			String text = world.CombineItems(selected, slot);
			selected = -1;
			if (!text.equals(""))
				world.PrepareText(1, text);
		}
	}

	void MenuTap(int y)
	{
		if (loaded && (world.UnInterruptible() || !world.MenuInterrupt()))
			return;
		// The buttons are square and stacked in one picture, so its width is the button size. A
		// 64x128 picture gives 2 buttons, a tap at y 100 is button 1, and button 2, just below
		// them, is the more-games icon.
		int button = y / Assets.menubuttons.getWidth();
		int buttons = Assets.menubuttons.getHeight() / Assets.menubuttons.getWidth();
		if (button == buttons)
		{
			moreGames = true;
			Assets.moregames = Assets.GetMoreGames(game);
		}
		else if (!loaded)
			return;
		else if (button == 0)
		{
			String name = world.ChangeLanguage("");
			LoadTexts();
			world.PrepareText(100, name);
		}
		else if (button == 1)
			world.SystemRestart(true);
	}

	void CloseMoreGames()
	{
		moreGames = false;
		Assets.moregames.dispose();
		Assets.moregames = null;
	}

	@Override
	public void present(float deltaTime)
	{
		Graphics g = game.getGraphics();
		g.clear(0xff000000);
		if (loaded)
		{
			if (background != null)
				Draw(g, background, 0, 0, 0, 0, 0, 0, 100);
			List<int[]> sprites = new ArrayList<int[]>();
			// Each object's element 0 names the next one to ask for; -1 ends the walk, and 0 is
			// taken as the last object so the walk cannot start over.
			for (int[] obj = world.GetGameObject(0); obj[0] != -1; obj = world.GetGameObject(obj[0]))
			{
				sprites.add(obj);
				if (obj[0] == 0) break;
			}
			for (int[] obj = world.GetGameAnimObj(0); obj[0] != -1; obj = world.GetGameAnimObj(obj[0]))
			{
				sprites.add(obj);
				if (obj[0] == 0) break;
			}
			int[] hero = world.GetGameHeroObject(false);
			if (hero[0] != -1)
				sprites.add(hero);
			// The sort is stable, so sprites with equal element 9 keep their order, and sprites
			// with larger values are drawn later, on top.
			Collections.sort(sprites, (a, b) -> Integer.compare(a[9], b[9]));
			for (int[] s : sprites)
				Draw(g, Assets.GetImage(game, 2, s[1]), s[3], s[4], s[5], s[6], s[7], s[8], s[10]);
			if (!Assets.noitems)
				PresentItems(g);
			int[] show = world.DtShowText();
			if (show[0] != -1)
				PresentText(g, world.GetShowText(), show[1], show[0]);
		}
		else
			PresentText(g, new String[] {world.GetUIText(0)}, 1, 1);

		Draw(g, Assets.menu_left, 0, 0, 0, 0, 0, 0, 100);
		int size = Assets.menubuttons.getWidth();
		int buttons = Assets.menubuttons.getHeight() / size;
		for (int i = 0; i < buttons; i++)
			Draw(g, Assets.menubuttons, (MENU_WIDTH - size) / 2, i * size, 0, i * size, size, size, 100);
		g.drawPixelmap(Assets.menugames, (MENU_WIDTH - size) / 2, buttons * size, 0, 0,
				Assets.menugames.getWidth(), Assets.menugames.getHeight(), size, size);

		if (moreGames)
		{
			g.drawRect(0, 0, g.getWidth(), g.getHeight(), 0xa0000000);
			Draw(g, Assets.moregames, (g.getWidth() - Assets.moregames.getWidth()) / 2,
					(g.getHeight() - Assets.moregames.getHeight()) / 2, 0, 0, 0, 0, 100);
		}
		if (fade > 0)
		{
			g.drawRect(0, 0, g.getWidth(), g.getHeight(), Math.round(fade * 255) << 24);
			fade -= deltaTime;
		}
	}

	// the whole picture when no frame size is given
	static void Draw(Graphics g, Pixelmap p, int x, int y, int srcX, int srcY, int width, int height, int percent)
	{
		if (p == null)
			return;
		if (width == 0 || height == 0)
		{
			width = p.getWidth();
			height = p.getHeight();
		}
		// With percent 50, a 200x100 part is drawn at 100x50; a width or height of 0 means the
		// whole picture.
		g.drawPixelmap(p, x, y, srcX, srcY, width, height, width * percent / 100, height * percent / 100);
	}

	void PresentItems(Graphics g)
	{
		int top = g.getHeight() - SLOT;
		int count = world.GetItemObj(0)[7];
		for (int i = 0; i < count && MENU_WIDTH + (i + 1) * SLOT <= g.getWidth(); i++)
		{
			int x = MENU_WIDTH + i * SLOT;
			int color = i == selected ? 0xe0ffffff : i == shownItem ? 0xc043a047 : 0x90000000;
			g.drawRect(x + 2, top + 2, SLOT - 4, SLOT - 4, color);
			int[] item = world.GetItemObj(i);
			Pixelmap p = Assets.GetImage(game, 2, item[1]);
			if (p == null)
				continue;
			int width = item[5] != 0 ? item[5] : p.getWidth();
			int height = item[6] != 0 ? item[6] : p.getHeight();
			// The longer side is fitted to the 52-pixel inside of a slot, so a 104x52 frame is
			// drawn at 52x26.
			int scale = Math.max(width, height);
			g.drawPixelmap(p, x + 6, top + 6, item[3], item[4], width, height,
					width * (SLOT - 12) / scale, height * (SLOT - 12) / scale);
		}
	}

	// the kind of a text tells its colour: 1 to 4 the game's texts, 99 and over names
	void PresentText(Graphics g, String[] lines, int count, int kind)
	{
		int[] colors = {0xffffffff, 0xffffee58, 0xff80deea, 0xffa5d6a7};
		int color = kind >= 1 && kind <= 4 ? colors[kind - 1] : 0xffffcc80;
		// The backdrop fits the line count: three lines give 3 * 30 + 16 = 106 pixels.
		g.drawRect(MENU_WIDTH + 10, 10, g.getWidth() - MENU_WIDTH - 20, count * LINE + 16, 0xc0000000);
		for (int i = 0; i < count; i++)
			g.drawText(lines[i], MENU_WIDTH + 24, 10 + (i + 1) * LINE, color, 24);
	}

	@Override
	public void pause()
	{
		Save();
		for (SndMusic m : Assets.music)
		{
			if (m != null)
				m.pause();
		}
	}

	@Override
	public void resume()
	{
		if (Assets.music[0] != null)
			Assets.music[0].play();
	}

	@Override
	public void dispose()
	{
		if (loaded)
			Assets.DisposeAll();
		for (int ch = 0; ch < Assets.music.length; ch++)
			Play(ch, 0, false);
	}
}
