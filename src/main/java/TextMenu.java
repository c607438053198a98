// Briefing before a level (state 118): level name, mode name and the mode's goal; OK starts play (139).
import javax.microedition.lcdui.Graphics;

public final class TextMenu
{
	/**
	 * One panel covers the screen except the bottom 70 px and reports key 8, the code
	 * MessageBox.key reads as confirm.
	 */
	static ButtonGroup buttons;
	private static String title;
	private static String subtitle;
	private static WrappedText body = new WrappedText();
	private static int reveal;

	static void open()
	{
		// The panel group is built once. The font is reloaded only if an unload has freed it.
		if (buttons == null)
		{
			buttons = new ButtonGroup();
			buttons.add(new Panel(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight - 70, (byte) 8));
		}
		if (SlotScreen.font == null)
			SlotScreen.loadFont();
	}

	static void setup()
	{
		GameCanvas2 c = GameCanvas2.instance;
		title = c.getText(Constants.levelNames[GameFlow.level]);
		subtitle = c.getText(Constants.modeNames[GameFlow.mode]);
		c.setFont((byte) 4);
		// Text 49 or 50 is chosen by isHardMode and wrapped with 10 px margins, matching the x of
		// 10 in draw.
		body.wrap(c.getText(GameFlow.isHardMode() ? 49 : 50), GameCanvas2.screenWidth - 20, (byte) 4);
		reveal = 0;
	}

	static void release()
	{
		title = subtitle = null;
	}

	static void handleInput()
	{
		byte k = MessageBox.key();
		if (k != 0)
			GameCanvas2.instance.changeState((short) (k == 1 ? 139 : 144));
	}

	static void update(int dt)
	{
		// reveal grows with elapsed time and stops at 600. draw uses it as the revealed fraction.
		reveal = Math.min(600, reveal + dt);
	}

	static void draw(Graphics g)
	{
		GameCanvas2 c = GameCanvas2.instance;
		int w = GameCanvas2.screenWidth;
		int y = 2 * GameCanvas2.fontHeight;
		GameCanvas2.clearScreen(g);
		c.setFont((byte) 1);
		c.drawText(g, title, GameCanvas2.centerX, y, Graphics.HCENTER | Graphics.TOP);
		y += GameMenu.lineHeight + 4;
		c.setFont((byte) 0);
		c.drawText(g, subtitle, GameCanvas2.centerX, y, Graphics.HCENTER | Graphics.TOP);
		y += 2 * GameCanvas2.fontHeight;
		int h = GameCanvas2.screenHeight - GameCanvas2.softKeyHeight - 4 - y;
		Dialog.draw(g, 4, y - 6, w - 8, h + 6);
		// The clip grows linearly: at reveal 300, the top half of the panel's text is visible.
		g.setClip(0, y, w, h * reveal / 600);
		body.draw(g, 10, y, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, w, GameCanvas2.screenHeight);
	}
}
