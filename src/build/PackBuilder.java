// Builds the resource packs: java src/build/PackBuilder.java src/main/rp <outdir>.
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class PackBuilder
{
	/**
	 * Glyph order of generated fonts. It holds the 95 printable ASCII characters from space to
	 * tilde, then the extra letters. It matches GameCanvas.FONT_CHARS, whose glyph lookup turns a
	 * character into a sprite index by its position, so both strings must change together.
	 */
	static final String FONT_CHARS;
	static
	{
		StringBuilder b = new StringBuilder();
		for (char c = ' '; c <= '~'; c++)
			b.append(c);
		FONT_CHARS = b.append("¡¿ªºÁÉÍÓÚÜÑáéíóúüñÀÂÃÊÔÕÇàâãêôõç©←").toString();
	}

	public static void main(String[] args) throws Exception
	{
		// Headless mode lets the AWT font rendering in font() run without a display.
		System.setProperty("java.awt.headless", "true");
		Path out = Files.createDirectories(Path.of(args[1]));
		for (Path p : list(Path.of(args[0])))
		{
			String n = p.getFileName().toString();
			// Numeric directories become packs, e.g. directory 3 gives RP3.rp. A file such as
			// RP7.img becomes a bare PNG named RP7 by dropping the 4-character extension. Anything
			// else in the directory is ignored.
			if (Files.isDirectory(p) && n.matches("\\d+"))
				Files.write(out.resolve("RP" + n + ".rp"), pack(Integer.parseInt(n), p));
			else if (n.matches("RP\\d+\\.img"))
				Files.write(out.resolve(n.substring(0, n.length() - 4)), image(lines(p)));
		}
	}

	static List<Path> list(Path dir) throws Exception
	{
		try (Stream<Path> s = Files.list(dir))
		{
			// Sorted so that entries are read, and outputs written, in the same order on every
			// run.
			return s.sorted().toList();
		}
	}

	static List<String[]> lines(Path p) throws Exception
	{
		List<String[]> r = new ArrayList<>();
		// Blank lines and lines starting with '#' are skipped; the rest are trimmed and split on
		// runs of whitespace into tokens.
		for (String l : Files.readAllLines(p, StandardCharsets.UTF_8))
			if (!l.isBlank() && !l.trim().startsWith("#"))
				r.add(l.trim().split("\\s+"));
		return r;
	}

	static byte[] pack(int pack, Path dir) throws Exception
	{
		// Maps entry id to its encoded bytes; the TreeMap keeps ids ascending, which the length
		// table and data section below rely on.
		TreeMap<Integer, byte[]> e = new TreeMap<>();
		// A source name starts with the entry id, then a non-digit and any text, then the
		// extension that picks the encoder, e.g. 12_title.img gives id 12 and type img.
		Pattern name = Pattern.compile("(\\d+)\\D.*\\.(\\w+)");
		for (Path p : list(dir))
		{
			Matcher m = name.matcher(p.getFileName().toString());
			if (!m.matches())
				throw new IllegalArgumentException("bad source name " + p);
			int id = Integer.parseInt(m.group(1));
			byte[] data;
			switch (m.group(2))
			{
			case "txt", "bin" -> data = Files.readAllBytes(p);
			case "img" -> data = image(lines(p));
			case "spr" -> data = spriteTable(pack, lines(p));
			case "frm" -> data = frames(lines(p));
			case "pal" -> data = palette(lines(p));
			case "notes" -> data = midi(lines(p));
			case "font" ->
			{
				// A font source yields two entries: the PNG goes under the id given as the first
				// token of its line, and the sprite table goes under the file's own id.
				String[] f = lines(p).get(0);
				byte[][] r = font(pack, f);
				put(e, Integer.parseInt(f[0]), r[1], p);
				data = r[0];
			}
			default -> throw new IllegalArgumentException("unknown source type " + p);
			}
			put(e, id, data, p);
		}
		// Ids run from 0 to the largest one present; gaps get a length of 0 and no data.
		int n = e.isEmpty() ? 0 : e.lastKey() + 1, total = 0;
		boolean wide = false;
		for (byte[] d : e.values())
		{
			total += d.length;
			// One entry over 65535 bytes switches every length in the table to 4 bytes, which the
			// first byte flags.
			wide |= d.length > 65535;
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.writeByte(wide ? 1 : 0);
		o.writeShort(n);
		for (int i = 0; i < n; i++)
		{
			int len = e.containsKey(i) ? e.get(i).length : 0;
			if (wide)
				o.writeInt(len);
			else
				o.writeShort(len);
		}
		// One zero byte per entry slot follows the length table.
		o.write(new byte[n]);
		// Then comes the summed data size, followed by the entries back to back in id order, so an
		// entry's offset is the sum of the lengths before it.
		o.writeInt(total);
		for (byte[] d : e.values())
			o.write(d);
		return bo.toByteArray();
	}

	static void put(TreeMap<Integer, byte[]> e, int id, byte[] d, Path p)
	{
		// Two sources with the same id abort the build, including a font PNG id that collides with
		// a file id.
		if (e.put(id, d) != null)
			throw new IllegalArgumentException("entry " + id + " written twice (" + p + ")");
	}

	static int num(String s)
	{
		return Integer.parseInt(s);
	}

	static int rgb(String s)
	{
		return Integer.parseInt(s, 16);
	}

	// W H RRGGBB, then optional rectangles x y w h RRGGBB
	static byte[] image(List<String[]> l) throws Exception
	{
		// First line: width, height and background colour. The background becomes palette index 0,
		// so every pixel starts as background.
		String[] h = l.get(0);
		int w = num(h[0]), ht = num(h[1]);
		List<Integer> pal = new ArrayList<>(List.of(rgb(h[2])));
		byte[] px = new byte[w * ht];
		for (String[] r : l.subList(1, l.size()))
		{
			int c = rgb(r[4]), x0 = num(r[0]), y0 = num(r[1]);
			// Each new colour is appended to the palette; a repeated colour reuses its first
			// index.
			if (!pal.contains(c))
				pal.add(c);
			byte k = (byte) pal.indexOf(c);
			// Later rectangles paint over earlier ones; each must lie inside the image, or
			// Arrays.fill throws.
			for (int y = y0; y < y0 + num(r[3]); y++)
				Arrays.fill(px, y * w + x0, y * w + x0 + num(r[2]), k);
		}
		return png(w, ht, pal.stream().mapToInt(Integer::intValue).toArray(), false, px);
	}

	// Palette PNG (colour type 3, 8 bits); index 0 transparent if transparent0.
	static byte[] png(int w, int h, int[] pal, boolean transparent0, byte[] px) throws Exception
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		// PNG signature.
		o.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(c);
		d.writeInt(w);
		d.writeInt(h);
		// Bit depth 8 and colour type 3 (indexed), then compression, filter and interlace methods,
		// all 0.
		d.write(new byte[] { 8, 3, 0, 0, 0 });
		chunk(o, "IHDR", c.toByteArray());
		chunk(o, "PLTE", rgbBytes(pal));
		if (transparent0)
			chunk(o, "tRNS", new byte[] { 0 });
		c.reset();
		// The try block closes the deflater before c is read, which writes the final compressed
		// block; IDAT holds the zlib stream this class produces.
		try (DeflaterOutputStream z = new DeflaterOutputStream(c))
		{
			for (int y = 0; y < h; y++)
			{
				// Every scanline starts with filter type 0 (None), followed by its w index bytes.
				z.write(0);
				z.write(px, y * w, w);
			}
		}
		chunk(o, "IDAT", c.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return bo.toByteArray();
	}

	static byte[] rgbBytes(int[] pal)
	{
		byte[] b = new byte[pal.length * 3];
		for (int i = 0; i < pal.length; i++)
		{
			// Splits 0xRRGGBB into three bytes, red first, as PLTE expects; higher bits are
			// dropped.
			b[i * 3] = (byte) (pal[i] >> 16);
			b[i * 3 + 1] = (byte) (pal[i] >> 8);
			b[i * 3 + 2] = (byte) pal[i];
		}
		return b;
	}

	static int crc(String type, byte[] data)
	{
		CRC32 c = new CRC32();
		// The PNG CRC covers the chunk type and data but not the length field.
		c.update(type.getBytes(StandardCharsets.US_ASCII));
		c.update(data);
		return (int) c.getValue();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws Exception
	{
		// Chunk layout: length, 4-letter type, data, CRC.
		o.writeInt(data.length);
		o.writeBytes(type);
		o.write(data);
		o.writeInt(crc(type, data));
	}

	// Replacement PLTE data followed by its chunk CRC (ResourcePack swaps it in place of PLTE data + CRC).
	static byte[] palette(List<String[]> l) throws Exception
	{
		// Only the first line is read, with one RRGGBB token per palette entry.
		int[] pal = new int[l.get(0).length];
		for (int i = 0; i < pal.length; i++)
			pal[i] = rgb(l.get(0)[i]);
		byte[] b = rgbBytes(pal);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.write(b);
		// The CRC is taken with the PLTE type, as if the bytes sat in a PLTE chunk, so the
		// swapped-in chunk carries a matching CRC.
		o.writeInt(crc("PLTE", b));
		return bo.toByteArray();
	}

	// Sprite table as ResourcePack.loadSprites reads it, with flags 0: all ten fields, 2 bytes each, column-major.
	static byte[] spriteTable(int pack, int imageRef, int[][] s) throws Exception
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		// Image refs below 1024 are local to this pack and get the pack number in the upper bits,
		// e.g. pack 3 with ref 5 gives 3 << 10 | 5 = 3077. Larger refs are written as given.
		o.writeShort(imageRef < 1024 ? pack << 10 | imageRef : imageRef);
		o.writeByte(0);
		// Byte count of what follows: two 2-byte shorts plus 10 fields of 2 bytes per sprite.
		o.writeShort(4 + 20 * s.length);
		o.writeShort(0);
		o.writeShort(s.length);
		// Field f of every sprite is written before field f + 1; fields a sprite line lacks are
		// written as 0.
		for (int f = 0; f < 10; f++)
			for (int[] d : s)
				o.writeShort(f < d.length ? d[f] : 0);
		return bo.toByteArray();
	}

	static byte[] spriteTable(int pack, List<String[]> l) throws Exception
	{
		// The first line holds the image ref; each later line is one sprite's fields as decimal
		// integers.
		int[][] s = new int[l.size() - 1][];
		for (int i = 0; i < s.length; i++)
			s[i] = Stream.of(l.get(i + 1)).mapToInt(Integer::parseInt).toArray();
		return spriteTable(pack, num(l.get(0)[0]), s);
	}

	// f sprite dx dy ... (one compound frame) / a frame ms ... (one animation)
	static byte[] frames(List<String[]> l) throws Exception
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		for (String kind : new String[] { "f", "a" })
		{
			// All 'f' rows are written first, then all 'a' rows, and each block is led by its row
			// count. Rows of any other kind are ignored.
			List<String[]> k = l.stream().filter(r -> r[0].equals(kind)).toList();
			o.writeShort(k.size());
			for (String[] r : k)
			{
				// 'f' rows carry (sprite, dx, dy) triples and 'a' rows carry (frame, ms) pairs.
				// The count byte is the number of whole groups, as Frame.read expects.
				int w = kind.equals("f") ? 3 : 2;
				o.writeByte((r.length - 1) / w);
				for (int i = 1; i < r.length; i++)
					o.writeShort(num(r[i]));
			}
		}
		return bo.toByteArray();
	}

	// imageEntry family style size RRGGBB -> {sprite table, 2-colour palette PNG}
	static byte[][] font(int pack, String[] a) throws Exception
	{
		// Any style word other than bold or italic gives a plain font.
		int style = a[2].equals("bold") ? Font.BOLD : a[2].equals("italic") ? Font.ITALIC : Font.PLAIN;
		Font font = new Font(a[1], style, num(a[3]));
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		FontMetrics fm = g.getFontMetrics(font);
		int n = FONT_CHARS.length(), cols = 16, h = fm.getAscent() + fm.getDescent(), cw = 0;
		char[] ch = FONT_CHARS.toCharArray();
		for (int i = 0; i < n; i++)
		{
			// Characters the font cannot draw are drawn and measured as '?'.
			if (!font.canDisplay(ch[i]))
				ch[i] = '?';
			// Cell width is the widest glyph plus 2 pixels; cell height is ascent plus descent.
			cw = Math.max(cw, fm.charWidth(ch[i]) + 2);
		}
		// Rows are rounded up, e.g. 129 characters in 16 columns need 9 rows.
		int rows = (n + cols - 1) / cols;
		BufferedImage img = new BufferedImage(cols * cw, rows * h, BufferedImage.TYPE_INT_ARGB);
		g = img.createGraphics();
		g.setFont(font);
		g.setColor(Color.WHITE);
		int[][] s = new int[n][];
		for (int i = 0; i < n; i++)
		{
			int x = i % cols * cw, y = i / cols * h;
			g.drawString(String.valueOf(ch[i]), x, y + fm.getAscent());
			// Sprite fields are two zeros, then the cell position x and y, the glyph's own width
			// (not the padded cell width) and the full line height. Text therefore advances by
			// each character's real width.
			s[i] = new int[] { 0, 0, x, y, fm.charWidth(ch[i]), h };
		}
		byte[] px = new byte[img.getWidth() * img.getHeight()];
		for (int i = 0; i < px.length; i++)
			px[i] = (byte) (img.getRGB(i % img.getWidth(), i / img.getWidth()) >>> 24 > 127 ? 1 : 0);
		return new byte[][] { spriteTable(pack, num(a[0]), s), png(img.getWidth(), img.getHeight(), new int[] { 0, rgb(a[4]) }, true, px) };
	}

	// program, then pairs note ms (note 0 = rest) -> MIDI format 0, 1 tick = 1 ms
	static byte[] midi(List<String[]> l) throws Exception
	{
		List<String> t = new ArrayList<>();
		for (String[] r : l)
			t.addAll(List.of(r));
		ByteArrayOutputStream tr = new ByteArrayOutputStream();
		// A delta-0 tempo meta event of 1,000,000 microseconds per quarter note; with the 1000
		// ticks per quarter set below, one tick is 1 ms. Then a program change on channel 0 to the
		// first token.
		tr.write(new byte[] { 0, (byte) 0xFF, 0x51, 3, 0x0F, 0x42, 0x40, 0, (byte) 0xC0, (byte) num(t.get(0)) });
		int rest = 0;
		// The remaining tokens are note/ms pairs; a trailing odd token is ignored.
		for (int i = 1; i + 1 < t.size(); i += 2)
		{
			int note = num(t.get(i)), ms = num(t.get(i + 1));
			// Rests only add to the delay before the next note-on, so consecutive rests merge.
			if (note == 0)
			{
				rest += ms;
				continue;
			}
			vlq(tr, rest);
			// Note-on with velocity 100, then note-off after ms ticks, so notes never overlap.
			tr.write(new byte[] { (byte) 0x90, (byte) note, 100 });
			vlq(tr, ms);
			tr.write(new byte[] { (byte) 0x80, (byte) note, 0 });
			rest = 0;
		}
		// Leftover rest time delays the end-of-track event.
		vlq(tr, rest);
		tr.write(new byte[] { (byte) 0xFF, 0x2F, 0 });
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.writeBytes("MThd");
		o.writeInt(6);
		// Format 0, one track, 1000 ticks per quarter note.
		o.writeShort(0);
		o.writeShort(1);
		o.writeShort(1000);
		o.writeBytes("MTrk");
		o.writeInt(tr.size());
		tr.writeTo(o);
		return bo.toByteArray();
	}

	static void vlq(ByteArrayOutputStream o, int v)
	{
		// Builds the variable-length quantity in b, lowest 7-bit group first. Earlier groups shift
		// up, and every byte but the last gets 0x80. It then writes b low byte first, e.g. 200
		// gives b = 0x48, then 0x4881, written as 0x81 0x48. Values fit while they need at most 28
		// bits.
		int b = v & 0x7F;
		while ((v >>= 7) > 0)
			b = b << 8 | 0x80 | v & 0x7F;
		for (;; b >>= 8)
		{
			o.write(b & 0xFF);
			if ((b & 0x80) == 0)
				return;
		}
	}
}
