// In-game dialog box: pages of wrapped text at the bottom of the view; later texts wait in a queue.
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Dialog
{
	/**
	 * Lines shown per page; each advance moves first on by this many.
	 */
	private static final int PAGE = 4;
	static boolean active;
	static short dialogHeight = (short) (PAGE * GameCanvas2.fontHeight + 12);
	private static WrappedText lines = new WrappedText();
	private static Vector queue = new Vector();
	private static int first;
	private static int count;
	private static int age;
	private static boolean armed;

	static void show(int speaker, String text)
	{
		if (active)
		{
			queue.addElement(text);
			return;
		}
		GameCanvas2.instance.setFont((byte) 0);
		// Wrapped 10 pixels inside each screen edge, matching the text x of 10 and the box inset
		// of 4 in drawMessage.
		count = lines.wrap(text, GameCanvas2.screenWidth - 20, (byte) 0);
		first = 0;
		age = 0;
		armed = false;
		active = true;
	}

	static void reset()
	{
		dismiss();
	}

	static void dismiss()
	{
		queue.removeAllElements();
		active = false;
	}

	static void tick(int dt)
	{
		age += dt;
	}

	// a touch that began before the box opened must not close it: input counts once the pointer is up
	static void handleInput()
	{
		InputState in = GameCanvas2.touchInput;
		// key() == 1 or a tap on key -50 advances the box, but only once it is armed.
		if (armed && (MessageBox.key() == 1 || in.wasTapped((byte) -50)))
		{
			age = 0;
			armed = false;
			// E.g. with 10 lines, first becomes 4, then 8, and the third advance reaches 12 and
			// closes the box.
			if ((first += PAGE) < count)
				return;
			active = false;
			// The next queued text opens at once, and its wait for arming starts over.
			if (!queue.isEmpty())
			{
				String text = (String) queue.elementAt(0);
				queue.removeElementAt(0);
				show(1, text);
			}
		}
		// Arms 300 ms after opening or after the last advance, once the pointer is neither pressed
		// nor dragged (types 1 and 2).
		armed |= age >= 300 && in.curType != 1 && in.curType != 2;
	}

	static void drawMessage(Graphics g)
	{
		if (!active)
			return;
		int w = GameCanvas2.screenWidth;
		int y = GameCanvas2.screenHeight - Hud.bottomBarHeight - dialogHeight - 4;
		int h = PAGE * lines.getLineHeight();
		draw(g, 4, y, w - 8, dialogHeight);
		// Clips to the page so lines of other pages, shifted up by first lines, stay hidden; the
		// clip is then restored to the full screen.
		g.setClip(0, y + 6, w, h);
		lines.draw(g, 10, y + 6 - first * lines.getLineHeight(), Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, w, GameCanvas2.screenHeight);
		if (armed)
		{
			g.setColor(0xA0B0D0);
			g.fillTriangle(w - 20, y + dialogHeight - 10, w - 10, y + dialogHeight - 10, w - 15, y + dialogHeight - 5);
		}
	}

	static void draw(Graphics g)
	{
		drawMessage(g);
	}

	static void draw(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0x203048);
		g.fillRect(x, y, w, h);
		g.setColor(0xA0B0D0);
		// Uses w - 1 and h - 1 because drawRect covers one pixel more than its size.
		g.drawRect(x, y, w - 1, h - 1);
	}
}
