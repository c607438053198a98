import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One entry of a sprite table: a region of a shared image (also one font glyph).
public final class Sprite2
{
	public Image image;
	public short offsetX, offsetY, x, y, width, height, boxX, boxY, boxWidth, boxHeight;

	static void setImage(Sprite2[] s, int imageId, byte[] palette)
	{
		Image img = ResourcePack.loadImage(imageId, palette);
		for (int i = 0; i < s.length; i++)
			s[i].image = img;
	}

	void setData(short[] d)
	{
		offsetX = d[0];
		offsetY = d[1];
		x = d[2];
		y = d[3];
		width = d[4];
		height = d[5];
		boxX = d[6];
		boxY = d[7];
		boxWidth = d[8];
		boxHeight = d[9];
	}

	void draw(Graphics g, int x, int y)
	{
		g.drawRegion(image, this.x, this.y, width, height, 0, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
	}
}
