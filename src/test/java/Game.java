import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/** Test helper: starts the real game in this JVM with MicroEmulator's headless runner and drives it as a player would. */
public final class Game
{
	static final int LEFT_SOFT_X = 5, RIGHT_SOFT_X = 235, SOFT_Y = 315;

	/** Starts the game once per JVM (surefire forks a JVM per test class), with the properties of the MIDlet's own jad. */
	static void start()
	{
		start("src/main/jad/TWENTY12.jad");
	}

	/** Starts the game once per JVM with the properties of the jad file. */
	static synchronized void start(String jad)
	{
		if (GameCanvas2.instance != null)
			return;
		new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "--propertiesjad", jad, "GameMIDlet" })).start();
		until(() -> GameCanvas2.instance != null, 20000);
	}

	/** Waits until the condition holds, at most ms; returns whether it does. */
	static boolean until(BooleanSupplier c, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end)
			sleep(10);
		return c.getAsBoolean();
	}

	/** Waits until the game is in the state, at most ms; returns whether it got there. */
	static boolean waitState(int state, long ms)
	{
		return until(() -> GameCanvas2.gameState == state, ms);
	}

	/** A finger's tap: down and up at one point, a few frames apart. */
	static void tap(int x, int y)
	{
		GameCanvas2.instance.pointerPressed(x, y);
		sleep(120);
		GameCanvas2.instance.pointerReleased(x, y);
		sleep(200);
	}

	/** The bottom-left soft key area (confirm) and the bottom-right one (back). */
	static void ok()
	{
		tap(LEFT_SOFT_X, SOFT_Y);
	}

	static void back()
	{
		tap(RIGHT_SOFT_X, SOFT_Y);
	}

	/** A device key (a MIDP key code) goes down. */
	static void key(int keyCode)
	{
		GameCanvas2.instance.keyPressed(keyCode);
		sleep(200);
	}

	/** Presses OK (boxes, briefing, dialogs) until the game is in the state; returns whether it got there. */
	static boolean okTo(int state)
	{
		for (int i = 0; i < 40 && !waitState(state, 500); i++)
			ok();
		return GameCanvas2.gameState == state;
	}

	/** From a first start on an empty RecordStore to the main menu: English, no sound. */
	static void toMainMenu()
	{
		toMainMenu(-1, (byte) 0, 0);
	}

	/** The same with a saved game (level >= 0, mode, score) set before the menu opens. */
	static void toMainMenu(int level, byte mode, int score)
	{
		start();
		if (waitState(127, 20000))
		{
			ok();
			waitState(115, 5000);
			if (level >= 0)
			{
				Options.values[0][0] = level;
				Options.kinds[1][0] = mode;
				Options.values[1][0] = score;
			}
			back();
		}
		waitState(102, 10000);
	}

	/** Whether the menu on screen offers the item. */
	static boolean offered(int item)
	{
		for (int i = 0; i < GameMenu.currentMenu.activeItems.length; i++)
			if (GameMenu.currentMenu.activeItems[i] == item)
				return true;
		return false;
	}

	/** Waits for a menu that offers the item. */
	static void waitMenu(int item)
	{
		assertTrue("menu with item " + item, until(() -> offered(item), 2000));
	}

	/** Waits until the item is the menu's selected one. */
	static void waitItem(int item)
	{
		until(() -> GameMenu.currentMenu.current() == item, 2000);
		assertEquals(item, GameMenu.currentMenu.current());
	}

	/** Slides the menu bar (a menu, or the pause menu in play) to the item with its touch arrows. */
	static void slide(int item)
	{
		waitMenu(item);
		SelectionList m = GameMenu.currentMenu;
		int i = m.activeItems.length, y = GameCanvas2.gameState == 103 ? GameCanvas2.centerY : GameMenu.menuY;
		while (m.activeItems[--i] != item)
			;
		for (int n = 0; n < 10 && m.position != i; n++)
		{
			int pos = m.position;
			tap(i > pos ? GameCanvas2.screenWidth - 20 : 20, y);
			until(() -> m.position != pos, 1000);
		}
		assertEquals(item, m.current());
	}

	/** Slides to the item, then confirms it with the OK soft key. */
	static void pick(int item)
	{
		slide(item);
		ok();
	}

	/** A private field of the game (a static one if obj is null). */
	static Object field(Class<?> c, String name, Object obj)
	{
		try
		{
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(obj);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** A text of the message box on screen: its "heading" or its "body". */
	static String box(String part)
	{
		return (String) field(WrappedText.class, "text", field(MessageBox.class, part, null));
	}

	/** The states the message box on screen leads to on OK and on back, as "ok/back". */
	static String boxStates()
	{
		return field(MessageBox.class, "okState", null) + "/" + field(MessageBox.class, "backState", null);
	}

	/** The texts the screen draws now: glyphs of fonts 0 and 1 ('|' where a text starts left of the last), drawString texts each ended by '|'. */
	static String screen()
	{
		final StringBuffer sb = new StringBuffer();
		try
		{
			final Sprite2[][] fonts = { (Sprite2[]) field(GameCanvas2.class, "textFont", null), GameMenu.menuFont };
			Graphics2D g = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB).createGraphics();
			g.setClip(0, 0, 240, 320);
			GameCanvas2.instance.draw(new J2SEDisplayGraphics(g, null)
			{
				int lastX;

				public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int a)
				{
					for (int k = 0; k < 2; k++)
						for (int i = 0; i < fonts[k].length; i++)
							if (fonts[k][i].image == img && fonts[k][i].x == sx && fonts[k][i].y == sy)
							{
								sb.append(x < lastX ? "|" : "").append(GameCanvas.FONT_CHARS.charAt(i));
								lastX = x;
								return;
							}
				}

				public void drawString(String t, int x, int y, int a)
				{
					sb.append(t).append('|');
				}
			});
		}
		catch (Exception e)
		{
			sb.append(e);
		}
		return sb.toString();
	}

	/** Waits until the screen shows the text, at most ms. */
	static boolean waitText(String text, long ms)
	{
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; sleep(100))
			if (screen().indexOf(text) >= 0)
				return true;
		return false;
	}

	/** Closes dialogs until one shows the text (returns its screen; open, ready for OK) or none opens for ms. */
	static String waitDialog(String text, long ms)
	{
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; sleep(50))
		{
			String s = Dialog.active ? screen() : "";
			if (s.indexOf(text) >= 0)
			{
				sleep(400);
				return s;
			}
			if (Dialog.active)
			{
				ok();
				end = System.currentTimeMillis() + ms;
			}
		}
		return null;
	}

	/** Closes the dialogs open now. */
	static void closeDialogs()
	{
		for (int i = 0; i < 10 && Dialog.active; i++)
			ok();
		assertFalse(Dialog.active);
	}

	/** From a level load through boxes and briefing into play, no dialog open. */
	static boolean toPlay()
	{
		return okTo(103) && waitDialog("\u0000", 800) == null && GameCanvas2.gameState == 103;
	}

	/** OK, box 160 with the mode text, OK, box 120. */
	static boolean failedTo120(String modeText)
	{
		ok();
		boolean ok = waitText("Level failed", 5000) && screen().indexOf(modeText) > 0;
		ok();
		return ok && waitText("Try this level again?", 3000);
	}

	/** OK, box 159 with the mode text, OK, stats 109 (next 136), OK, records 137. */
	static boolean completeToRecords(String modeText)
	{
		ok();
		boolean ok = waitText("Game complete!", 5000) && screen().indexOf(modeText) > 0;
		ok();
		ok &= waitState(109, 3000) && HudText.nextState == 136;
		sleep(600);
		ok();
		return ok && waitState(137, 8000);
	}

	/** The force's position on the map in pixels, and the index of the cell (cx, cy). */
	static int x()
	{
		return MapCursor.worldX >> 6;
	}

	static int y()
	{
		return MapCursor.worldY >> 6;
	}

	static int cell(int cx, int cy)
	{
		return cy * WorldMap.columns + cx;
	}

	/** The cell of the level's exit. */
	static int goal()
	{
		int i = 0;
		while (WorldMap.actions[i] != 25)
			i++;
		return i;
	}

	/** Puts the force on a cell's centre (walking there takes long); the game thread may overwrite a write. */
	static void put(int cell)
	{
		for (int i = 0; i < 20; i++)
		{
			MapCursor.worldX = (cell % WorldMap.columns * WorldMap.cellWidth + WorldMap.halfCellWidth) << 6;
			MapCursor.worldY = (cell / WorldMap.columns * WorldMap.cellHeight + WorldMap.halfCellHeight) << 6;
			if (until(() -> WorldMap.cellIndex(x(), y()) == cell, 100))
				return;
		}
	}

	static void put(int cx, int cy)
	{
		put(cell(cx, cy));
	}

	/** Puts the force on the item's cell and waits until it is taken. */
	static void take(int cx, int cy)
	{
		int c = cell(cx, cy);
		put(c);
		assertTrue("item taken at " + cx + "," + cy, until(() -> WorldMap.actions[c] == -2, 1500));
	}

	/** Holds a finger (dx, dy) off the force as seen (view below the top bar, camera centred) until c or ms. */
	static boolean hold(int dx, int dy, BooleanSupplier c, long ms)
	{
		int px = x() - Camera.lastX + GameFlow.centerX + dx, py = y() - Camera.lastY + GameFlow.centerY + GameFlow.topBarHeight + dy;
		GameCanvas2.instance.pointerPressed(px, py);
		boolean r = until(c, ms);
		GameCanvas2.instance.pointerReleased(px, py);
		return r;
	}

	/** Every object and item has a sprite slot; the load counters match the cells. */
	static void assertLoaded()
	{
		int n = 0;
		int[] counts = new int[6];
		for (int i = 0; i < WorldMap.cellCount; i++)
		{
			int a = WorldMap.actions[i], s = WorldMap.cellStates[i];
			if (WorldMap.objectTypes[i] != -2 && WorldMap.originOf(i) != i)
				assertEquals("covered cell " + i, -3, s);
			else if (WorldMap.objectTypes[i] != -2 || a >= 0 && a < 25)
			{
				assertTrue("sprite of cell " + i, s >= 0 && World.grid.sprites[s] != null);
				n++;
				if (a >= 0)
					counts[a < 20 ? TurnExecutor.categories[a] : 5]++;
				if (a >= 0 && a < 20)
					assertSame(TurnExecutor.itemSprite((short) a), World.grid.sprites[s]);
			}
		}
		assertEquals(WorldMap.objectCount, n);
		assertArrayEquals(new int[] { counts[1], counts[2], counts[3], counts[4], counts[5] }, new int[] { ScoreTracker.gemsTotal, ScoreTracker.crystalsTotal,
				ScoreTracker.chestsTotal, ScoreTracker.totemsTotal, ScoreTracker.relicsTotal });
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}
}
