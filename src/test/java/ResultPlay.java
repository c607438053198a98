import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;

/** Helpers of the Result*, Finish and Records tests. */
final class ResultPlay
{
	/** Touch arrows (right; from the last item left) to the item, then OK. */
	static void choose(int item)
	{
		Game.sleep(500);
		boolean right = true;
		for (int i = 0; i < 24 && GameMenu.currentMenu.current() != item; i++)
			Game.tap((right &= !GameMenu.currentMenu.isLast()) ? GameCanvas2.screenWidth - 20 : 20, GameMenu.menuY);
		Game.sleep(300);
		Game.ok();
	}

	/** Game.toMainMenu with a saved game set before the menu opens. */
	static void toMenuWithSave(int level, byte mode, int score)
	{
		Game.start();
		Game.waitState(127, 20000);
		Game.ok();
		Game.waitState(115, 5000);
		Options.values[0][0] = level;
		Options.kinds[1][0] = mode;
		Options.values[1][0] = score;
		Game.back();
		Game.waitState(102, 10000);
	}

	/** From a level load through boxes and briefing into play, no dialog open. */
	static boolean toPlay()
	{
		for (int i = 0; i < 60 && GameCanvas2.gameState != 103; i++)
		{
			int s = GameCanvas2.gameState;
			if (s == 108 || s == 118 || s == 133 || s == 134)
				Game.ok();
			Game.sleep(200);
		}
		return waitDialog("\u0000", 800) == null && GameCanvas2.gameState == 103;
	}

	/** Closes dialogs until one shows the text (returns its screen; open, ready for OK) or none opens for ms. */
	static String waitDialog(String text, long ms)
	{
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Game.sleep(50))
		{
			String s = Dialog.active ? screen() : "";
			if (s.indexOf(text) >= 0)
			{
				Game.sleep(400);
				return s;
			}
			if (Dialog.active)
			{
				Game.ok();
				end = System.currentTimeMillis() + ms;
			}
		}
		return null;
	}

	/** OK, box 160 with the mode text, OK, box 120. */
	static boolean failedTo120(String modeText)
	{
		Game.ok();
		boolean ok = waitText("Level failed", 5000) && screen().indexOf(modeText) > 0;
		Game.ok();
		return ok && waitText("Try this level again?", 3000);
	}

	/** OK, box 159 with the mode text, OK, stats 109 (next 136), OK, records 137. */
	static boolean completeToRecords(String modeText)
	{
		Game.ok();
		boolean ok = waitText("Game complete!", 5000) && screen().indexOf(modeText) > 0;
		Game.ok();
		ok &= Game.waitState(109, 3000) && HudText.level == 136;
		Game.sleep(600);
		Game.ok();
		return ok && Game.waitState(137, 8000);
	}

	static boolean waitText(String text, long ms)
	{
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Game.sleep(100))
			if (screen().indexOf(text) >= 0)
				return true;
		return false;
	}

	/** Sets the cursor on the cell (instead of steering it there); the game thread may overwrite a write. */
	static void moveTo(int cell)
	{
		for (int i = 0; i < 20 && WorldMap.cellIndex(MapCursor.getTileX(), MapCursor.getTileY()) != cell; i++)
		{
			MapCursor.worldX = (cell % WorldMap.columns * WorldMap.cellWidth + WorldMap.halfCellWidth) << 6;
			MapCursor.worldY = (cell / WorldMap.columns * WorldMap.cellHeight + WorldMap.halfCellHeight) << 6;
			Game.sleep(100);
		}
	}

	static int goal()
	{
		int i = 0;
		while (WorldMap.actions[i] != 25)
			i++;
		return i;
	}

	/** The texts the state draws, read back from the glyphs of fonts 0 and 1; '|' where a text starts left of the last. */
	static String screen()
	{
		final StringBuffer sb = new StringBuffer();
		try
		{
			Field f = GameCanvas2.class.getDeclaredField("dialogFrames");
			f.setAccessible(true);
			final Sprite2[][] fonts = { (Sprite2[]) f.get(null), GameMenu.vbiSprites };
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
			});
		}
		catch (Exception e)
		{
			sb.append(e);
		}
		return sb.toString();
	}
}
