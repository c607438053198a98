// In-game bars (time left, score, pressure, heat, soft keys) and the timed pop-up text `messages`.
import javax.microedition.lcdui.Graphics;

public final class Hud
{
	/**
	 * Room for one line of text plus 8 pixels; the bars sit in its last 6 pixels.
	 */
	static short topBarHeight = (short) (GameCanvas2.fontHeight + 8);
	static short bottomBarHeight = GameCanvas2.softKeyHeight;
	static short messageY = (short) (topBarHeight + GameCanvas2.fontHeight + 4);
	static Hud messages = new Hud();
	private String text;
	private int x;
	private int y;
	private byte font;
	private int time;

	void show(String text, int x, int y, int vx, int vy, byte font, int c, int ms, boolean replace)
	{
		this.text = text;
		this.x = x;
		this.y = y;
		this.font = font;
		// Only the text, position, font and lifetime are kept.
		time = ms;
	}

	static void reset()
	{
		dismiss();
	}

	// only mode 0 (the play HUD) exists
	static void setMode(int m)
	{
	}

	static void dismiss()
	{
		messages.time = 0;
	}

	static void update(int dt)
	{
		// Counts the lifetime down; the message shows while it is above 0.
		messages.time -= dt;
	}

	static void draw(Graphics g)
	{
		GameCanvas2 c = GameCanvas2.instance;
		int w = GameCanvas2.screenWidth;
		g.setColor(0);
		g.fillRect(0, 0, w, topBarHeight);
		g.fillRect(0, GameCanvas2.screenHeight - bottomBarHeight, w, bottomBarHeight);
		c.setFont((byte) 3);
		c.drawText(g, ScoreTracker.formatTime(ScoreTracker.remainingTime()), 2, 1, Graphics.LEFT | Graphics.TOP);
		c.drawText(g, String.valueOf(ScoreTracker.scorePoints()), w - 2, 1, Graphics.RIGHT | Graphics.TOP);
		// Each bar takes half the width less 4 pixels; the heat bar turns yellow when heatFull is
		// set.
		w >>= 1;
		bar(g, 2, w - 4, ScoreTracker.pressureRatio(), 0x3080F0);
		bar(g, w + 2, w - 4, ScoreTracker.heatRatio(), ScoreTracker.heatFull ? 0xFFD020 : 0xF04020);
		GameCanvas2.drawSoftKeys(g);
		Hud m = messages;
		if (m.time > 0)
		{
			c.setFont(m.font);
			w = c.textWidth(m.text);
			g.setColor(0);
			// Black backing 3 pixels wider than the text on each side and 1 pixel larger above and
			// below.
			g.fillRect(m.x - (w >> 1) - 3, m.y - 1, w + 6, c.getFontHeight() + 2);
			c.drawText(g, m.text, m.x, m.y, Graphics.HCENTER | Graphics.TOP);
		}
	}

	// ratio 0..128 of a 4-pixel bar at the bottom of the top bar
	private static void bar(Graphics g, int x, int w, int ratio, int color)
	{
		int y = topBarHeight - 6;
		g.setColor(0x404040);
		g.fillRect(x, y, w, 4);
		g.setColor(color);
		// Fill width is w * ratio / 128 with ratio capped at 128, e.g. w 60 and ratio 64 fill 30
		// pixels.
		g.fillRect(x, y, w * Math.min(128, ratio) >> 7, 4);
	}
}
