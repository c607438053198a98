import javax.microedition.lcdui.Graphics;

// One compound frame of a Frame (the element type of SpriteGrid); the face argument is ignored.
public class Sprite
{
	Frame frame;
	int frameIndex;
	/**
	 * Holds x offset, y offset, width and height, filled on first use; the frame must be bound by
	 * then.
	 */
	private int[] box;

	Sprite(Frame frame, int frameIndex)
	{
		this.frame = frame;
		this.frameIndex = frameIndex;
	}

	// read once (SpriteGrid asks several times per sprite each frame; the sheet is bound right after loading)
	private int[] box()
	{
		if (box == null)
		{
			int[] b = new int[4];
			frame.getBounds(frameIndex, 0, b);
			box = b;
		}
		return box;
	}

	/**
	 * face is ignored, so every face reports the same box.
	 */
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
		frame.draw(g, frameIndex, x, y);
	}
}
