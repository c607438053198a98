/*
 * The bar keeps a range min..max and a value clamped into it. draw turns the value into a filled
 * width proportional to width and tiles each sprite over its part inside a temporary clip.
 */
import javax.microedition.lcdui.Graphics;

// The loading bar: sprites[0] tiled over the empty part, sprites[1] over the filled part.
public final class SpriteStrip
{
	static Sprite2[] sprites;
	static short height, width;
	private static short min, max, value;

	static void reset()
	{
		value = min;
	}

	static void setRange(short lo, short hi)
	{
		min = value = lo;
		max = hi;
	}

	static void setProgress(short v)
	{
		value = v < min ? min : v > max ? max : v;
	}

	static void draw(Graphics g, int x, int y)
	{
		// Example: min 0, max 10, value 4 and width 100 give fill 40. If max is not above min, the
		// bar shows empty.
		int fill = max > min ? (value - min) * width / (max - min) : 0;
		tile(g, sprites[0], x + fill, y, width - fill);
		tile(g, sprites[1], x, y, fill);
	}

	private static void tile(Graphics g, Sprite2 s, int x, int y, int w)
	{
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		// clipRect intersects with the current clip, so the last tile is cut at w. The saved clip
		// is restored afterwards.
		g.clipRect(x, y, w, height);
		for (int i = 0; i < w; i += s.width)
			s.draw(g, x + i, y);
		g.setClip(cx, cy, cw, ch);
	}
}
