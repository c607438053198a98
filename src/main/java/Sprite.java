import javax.microedition.lcdui.Graphics;

// One compound frame of a Frame (the element type of SpriteGrid); the face argument is ignored.
public class Sprite
{
	private static int[] box = new int[5];
	Frame sheet;
	int offset;

	Sprite(Frame sheet, int offset)
	{
		this.sheet = sheet;
		this.offset = offset;
	}

	int frameWidth(int face)
	{
		sheet.read(offset, face, box);
		return box[2];
	}

	int frameHeight(int face)
	{
		sheet.read(offset, face, box);
		return box[3];
	}

	int offsetX(int face)
	{
		sheet.read(offset, face, box);
		return box[0];
	}

	int offsetY(int face)
	{
		sheet.read(offset, face, box);
		return box[1];
	}

	void draw(Graphics g, int x, int y, int face)
	{
		sheet.draw(g, offset, x, y);
	}
}
