/*
 * Checks, with the game idling in the main menu, that each listed resource id loads: sprite tables
 * with an image, frames that draw each of their frames and whose every animation runs out, plain
 * images, level and sound data, and three text files of equal length. The second test measures and
 * draws a string with a fresh canvas and the glyphs of table 1027.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The packs hold every resource the code names; a font measures and draws; animations end. */
public class PacksTest
{
	@BeforeClass
	public static void idleInMenu()
	{
		Game.toMainMenu();
	}

	@Test
	public void everyNamedResourceLoads() throws Exception
	{
		// sprite tables, fonts first (a glyph per FONT_CHARS char), have their image
		int[] tables = { 1027, 2052, 2053, 3090, 3092, 1028, 1029, 1030, 1031, 2054, 2055, 3073, 4101 };
		for (int i = 0; i < tables.length; i++)
		{
			Sprite2[] s = ResourcePack.loadSprites(tables[i]);
			// The first five tables are fonts and need a sprite for each FONT_CHARS character; the
			// rest need one sprite.
			assertTrue("" + tables[i], s.length >= (i < 5 ? GameCanvas.FONT_CHARS.length() : 1) && s[0].image != null);
		}
		assertNotNull("font 2", ResourcePack.loadSprites(2052, ResourcePack.readBytes(2061))[0].image);
		// {frame id, table, frames, animations the code indexes}: those frames draw, each animation ends
		int[][] frames = { { 1024, 1028, 1, 1 }, { 1025, 1030, 1, 5 }, { 1026, 1031, 8, 0 }, { 2049, 2054, 1, 5 }, { 2050, 2055, 1, 2 },
			{ 3074, 3073, 21, 0 }, { 3075, 3073, 5, 0 }, { 3076, 3073, 1, 16 }, { 3077, 3073, 1, 5 }, { 4102, 4101, 42, 0 } };
		Graphics g = Image.createImage(240, 320).getGraphics();
		for (int i = 0; i < frames.length; i++)
		{
			Frame f = ResourcePack.loadFrame(frames[i][0]);
			f.bind(ResourcePack.loadSprites(frames[i][1]));
			assertTrue("" + frames[i][0], f.anims.length >= frames[i][3]);
			for (int k = 0; k < frames[i][2]; k++)
				f.draw(g, k, 120, 160);
			// Each animation must start with time left and reach zero within 1000 updates of 20
			// ms, 20 s of game time, so one that never ends fails here.
			AnimPlayer p = new AnimPlayer(f);
			for (int a = 0; a < f.anims.length; a++)
			{
				p.setAnimation(a);
				int left = p.timeLeft();
				for (int t = 0; t < 1000 && p.timeLeft() > 0; t++)
				{
					p.draw(g, 120, 160, 0);
					p.update(20);
				}
				assertTrue(frames[i][0] + " anim " + a, left > 0 && p.timeLeft() == 0);
			}
		}
		assertTrue(ResourcePack.loadImage(1038) != null && ResourcePack.loadImage(4099) != null && Image.createImage("/RP45") != null);
		// levels and sounds have data; each language has a text for every id
		int[] data = { 4096, 4097, 4098, 7168, 7169, 7170, 7171, 7172, 7173, 7174 };
		for (int i = 0; i < data.length; i++)
			assertTrue("" + data[i], ResourcePack.readBytes(data[i]).length > 0);
		int[] texts = { 9216, 9221, 9220 };
		for (int i = 0; i < texts.length; i++)
			texts[i] = new String(ResourcePack.readBytes(texts[i]), "UTF-8").split("\n").length;
		assertTrue("ids up to 326", texts[0] >= 327 && texts[1] == texts[0] && texts[2] == texts[0]);
	}

	@Test
	public void fontMeasuresAndDrawsAString()
	{
		GameCanvas2 c = new GameCanvas2(GameCanvas2.midlet);
		c.setGlyphs(ResourcePack.loadSprites(1027));
		String s = "Año ¿Sí?";
		int w = c.textWidth(s), h = c.getFontHeight(), sum = 0;
		for (int i = 0; i < s.length(); i++)
			sum += c.charWidth(s.charAt(i));
		// The string's width is the sum of its characters' widths, and a character the font lacks
		// measures as '?'.
		assertTrue(w > 0 && w == sum && h > 0 && c.charWidth('\u4e00') == c.charWidth('?'));
		Image img = Image.createImage(w + 10, h);
		Graphics g = img.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, w + 10, h);
		c.drawText(g, s, 0, 0, Graphics.LEFT | Graphics.TOP);
		int[] px = new int[(w + 10) * h];
		img.getRGB(px, 0, w + 10, 0, 0, w + 10, h);
		// On the black image with 10 spare columns, any non-black pixel at column w or beyond
		// means the drawing ran past its measured width.
		int ink = 0, outside = 0;
		for (int i = 0; i < px.length; i++)
			if ((px[i] & 0xffffff) != 0)
				if (i % (w + 10) < w)
					ink++;
				else
					outside++;
		assertTrue("drawn within its width", ink > 10 && outside == 0);
	}
}
