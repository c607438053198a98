import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// Compound frames (parts of a bound Sprite2[]) and animations (steps of frame + duration).
// Entry format (big-endian): u16 F, F x {u8 P, P x {u16 sprite, s16 dx, s16 dy}}, u16 A, A x {u8 S, S x {u16 frame, u16 ms}}
public final class Frame
{
	private short[][] parts;
	short[][] anims;
	private Sprite[] frames;
	private Sprite2[] sheet;

	/**
	 * Returns null if the entry is missing or cannot be read. bind must be called before draw or
	 * getBounds.
	 */
	static Frame load(int resId)
	{
		Frame f = new Frame();
		try
		{
			DataInputStream in = ResourcePack.openStream(resId);
			f.parts = read(in, 3);
			f.anims = read(in, 2);
		}
		catch (Exception e)
		{
			return null;
		}
		f.frames = new Sprite[f.parts.length];
		for (int i = 0; i < f.frames.length; i++)
			f.frames[i] = new Sprite(f, i);
		return f;
	}

	private static short[][] read(DataInputStream in, int valuesPerRecord) throws Exception
	{
		short[][] r = new short[in.readUnsignedShort()][];
		for (int i = 0; i < r.length; i++)
		{
			// The u8 count is in records, so the number of shorts is count × values per record.
			r[i] = new short[in.readUnsignedByte() * valuesPerRecord];
			for (int j = 0; j < r[i].length; j++)
				r[i][j] = in.readShort();
		}
		return r;
	}

	void bind(Sprite2[] sheet)
	{
		this.sheet = sheet;
	}

	Sprite get(int i)
	{
		return frames[i];
	}

	/**
	 * The union of all part rectangles relative to the frame origin, written as x, y, w, h. A
	 * frame with no parts gives all zeros.
	 */
	void getBounds(int frame, int flags, int[] out)
	{
		short[] p = parts[frame];
		int x0 = 0, y0 = 0, x1 = 0, y1 = 0;
		for (int i = 0; i < p.length; i += 3)
		{
			Sprite2 s = sheet[p[i]];
			int x = p[i + 1] + s.offsetX, y = p[i + 2] + s.offsetY;
			if (i == 0 || x < x0) x0 = x;
			if (i == 0 || y < y0) y0 = y;
			if (i == 0 || x + s.width > x1) x1 = x + s.width;
			if (i == 0 || y + s.height > y1) y1 = y + s.height;
		}
		out[0] = x0;
		out[1] = y0;
		out[2] = x1 - x0;
		out[3] = y1 - y0;
	}

	void draw(Graphics g, int frame, int x, int y)
	{
		short[] p = parts[frame];
		for (int i = 0; i < p.length; i += 3)
			sheet[p[i]].draw(g, x + p[i + 1], y + p[i + 2]);
	}
}
