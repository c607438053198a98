// Full-screen question/notice box: title + scrolling wrapped text; its input leads to okState/backState.
import javax.microedition.lcdui.Graphics;

public final class MessageBox
{
	/**
	 * Hold the title and text as wrapped by open. draw renders them.
	 */
	private static WrappedText heading = new WrappedText();
	private static WrappedText body = new WrappedText();
	private static boolean hasTitle;
	/**
	 * A value of -1 means the matching key does nothing (see handleInput).
	 */
	private static short okState;
	private static short backState;
	private static int align;
	private static int boxX;
	private static int boxY;
	private static int boxW;
	private static int boxH;
	private static int titleHeight;
	private static int textHeight;
	private static int scroll;
	private static int maxScroll;

	/**
	 * Insets the box 4 px from the screen edges and keeps it above the soft keys. open and draw
	 * read boxW and boxH, so this must run first. Example: a 240x320 screen with softKeyHeight 20
	 * gives a 232x288 box.
	 */
	static void reset()
	{
		boxX = 4;
		boxY = 4;
		boxW = GameCanvas2.screenWidth - 8;
		boxH = GameCanvas2.screenHeight - GameCanvas2.softKeyHeight - 8;
	}

	/**
	 * showChoice and showConfirm both center the body text. showDialog left-aligns it. The heading
	 * is always centered by draw.
	 */
	static void showChoice(String title, byte titleFont, String text, byte textFont, short ok, short back)
	{
		open(title, titleFont, text, textFont, ok, back, Graphics.HCENTER | Graphics.TOP);
	}

	static void showDialog(String title, byte titleFont, String text, byte textFont, short ok, short back)
	{
		open(title, titleFont, text, textFont, ok, back, Graphics.LEFT | Graphics.TOP);
	}

	static void showConfirm(String title, byte titleFont, String text, byte textFont, short ok, short back)
	{
		open(title, titleFont, text, textFont, ok, back, Graphics.HCENTER | Graphics.TOP);
	}

	private static void open(String title, byte titleFont, String text, byte textFont, short ok, short back, int flags)
	{
		GameCanvas2 c = GameCanvas2.instance;
		// Leaves 6 px of padding on each side, matching draw's x of boxX + 6.
		int w = boxW - 12;
		okState = ok;
		backState = back;
		align = flags;
		titleHeight = 0;
		// The assignment records whether there is a title. titleHeight includes a 6 px gap under
		// it.
		if (hasTitle = title != null)
		{
			c.setFont(titleFont);
			titleHeight = heading.wrap(title, w, titleFont) * heading.getLineHeight() + 6;
		}
		c.setFont(textFont);
		textHeight = body.wrap(text, w, textFont) * body.getLineHeight();
		scroll = 0;
		// maxScroll is how far the text overflows the space under the title. Example: boxH 288,
		// titleHeight 26 and textHeight 300 leave 250 px, so maxScroll is 50.
		maxScroll = Math.max(0, textHeight - (boxH - 12 - titleHeight));
	}

	/**
	 * Returns 1 for confirm, 2 for back, 0 for nothing. Confirm is tested first, so it wins if
	 * both are pressed. TextMenu reuses this mapping.
	 */
	static byte key()
	{
		InputState in = GameCanvas2.touchInput;
		GameCanvas2 c = GameCanvas2.instance;
		if (in.wasTapped((byte) 27) || in.wasTapped((byte) 8) || c.isKeyPressed((byte) 8))
			return 1;
		if (in.wasTapped((byte) 29) || c.isKeyPressed((byte) 4) || c.isKeyPressed((byte) 15))
			return 2;
		return 0;
	}

	static void handleInput()
	{
		byte k = key();
		if (k == 1 && okState != -1)
			GameCanvas2.instance.changeState(okState);
		else if (k == 2 && backState != -1)
			GameCanvas2.instance.changeState(backState);
	}

	// scrolling: up/down keys move one line, a drag moves the text with the finger
	static void update(int dt)
	{
		InputState in = GameCanvas2.touchInput;
		GameCanvas2 c = GameCanvas2.instance;
		int line = body.getLineHeight();
		// Each key press moves one body line.
		if (c.isKeyPressed((byte) 1) || c.isKeyPressed((byte) 18))
			scroll -= line;
		if (c.isKeyPressed((byte) 6) || c.isKeyPressed((byte) 24))
			scroll += line;
		// While touch type 1 or 2 is active, the text follows the finger: moving up raises scroll.
		if (in.curType == 1 || in.curType == 2)
			scroll += in.prevY - in.curY;
		// The clamp comes last, so keys and drags combined never push scroll past 0..maxScroll.
		scroll = Math.max(0, Math.min(maxScroll, scroll));
	}

	static void draw(Graphics g)
	{
		GameCanvas2 c = GameCanvas2.instance;
		// view is the visible text height. The title and text block is centered vertically in the
		// box.
		int view = Math.min(textHeight, boxH - 12 - titleHeight);
		int y = boxY + (boxH - titleHeight - view >> 1);
		int x = boxX + 6;
		int w = GameCanvas2.screenWidth;
		Dialog.draw(g, boxX, boxY, boxW, boxH);
		if (hasTitle)
			heading.draw(g, x, y, Graphics.HCENTER | Graphics.TOP);
		y += titleHeight;
		// Clipping to the text window hides scrolled-off lines. The clip is then reset to the full
		// screen.
		g.setClip(0, y, w, view);
		body.draw(g, x, y - scroll, align);
		g.setClip(0, 0, w, GameCanvas2.screenHeight);
		g.setColor(0xA0B0D0);
		x = GameCanvas2.centerX;
		// An up arrow shows when text is hidden above, and a down arrow shows when more remains
		// below.
		if (scroll > 0)
			g.fillTriangle(x - 6, y - 1, x + 6, y - 1, x, y - 7);
		if (scroll < maxScroll)
			g.fillTriangle(x - 6, y + view + 1, x + 6, y + view + 1, x, y + view + 7);
	}
}
