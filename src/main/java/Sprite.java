import javax.microedition.lcdui.Graphics;

// One compound frame of a Frame (the element type of SpriteGrid); the face argument is ignored.
public class Sprite
{
	Frame sheet;
	int offset;
	private int[] box;

	Sprite(Frame sheet, int offset)
	{
		this.sheet = sheet;
		this.offset = offset;
	}

	// read once (SpriteGrid asks several times per sprite each frame; the sheet is bound right after loading)
	private int[] box()
	{
		if (box == null)
		{
			int[] b = new int[4];
			sheet.read(offset, 0, b);
			box = b;
		}
		return box;
	}

	int frameWidth(int face)
	{
		return box()[2];
	}

	int frameHeight(int face)
	{
		return box()[3];
	}

	int offsetX(int face)
	{
		return box()[0];
	}

	int offsetY(int face)
	{
		return box()[1];
	}

	void draw(Graphics g, int x, int y, int face)
	{
		sheet.draw(g, offset, x, y);
	}
}
