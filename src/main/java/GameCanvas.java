// Engine base: game thread and frame loop, keys, pointer queue, bitmap-font text, save data, map field reader.
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Character order of the bitmap font: 95 printable ASCII characters, then the extra letters
	 * and symbols. glyph maps a character to a sprite by its position here, so the glyph sheet
	 * must follow this order.
	 */
	static final String FONT_CHARS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
		+ "\u00a1\u00bf\u00aa\u00ba\u00c1\u00c9\u00cd\u00d3\u00da\u00dc\u00d1\u00e1\u00e9\u00ed\u00f3\u00fa\u00fc\u00f1"
		+ "\u00c0\u00c2\u00c3\u00ca\u00d4\u00d5\u00c7\u00e0\u00e2\u00e3\u00ea\u00f4\u00f5\u00e7\u00a9\u2190";
	/**
	 * Gap in ms between two frames that run treats as a hide and show when pauseHackEnabled is
	 * set.
	 */
	static long pauseHack;
	static boolean pauseHackEnabled;
	static boolean winCheat;
	static boolean loseCheat;
	Displayable display;
	ButtonGroup cheatGroup;
	Panel winCheatButton;
	Panel loseCheatButton;
	int[] mapFields;
	int mapFieldPos;
	boolean running;
	private MIDlet app;
	private Thread thread;
	private Image buffer;
	private boolean dirty = true;
	private boolean full;
	private int frameTime;
	private int maxFrameTime = 250;
	private int framePeriod = 30;
	// bit 0: any key or touch went down; bit n: key code n
	private int pendingKeys;
	private int keys;
	private int[] events = new int[8];
	private int eventCount;
	// pointer events as (type, x, y): queue is filled by the UI thread, frame is read by the game thread
	private int[] queue = new int[96];
	private int[] frame = new int[96];
	private int queued;
	private int frameLen;
	private int framePos;
	private boolean padOn;
	private int areaX;
	private int areaY;
	private int areaW;
	private int areaH;
	private Sprite2[] font;
	private String[] texts = new String[0];

	protected GameCanvas(MIDlet midlet)
	{
		app = midlet;
		setFullScreenMode(true);
		display = this;
	}

	public abstract void update();

	public abstract void draw(Graphics g);

	public abstract void setTileset(int index, int resId, int w, int h);

	public abstract void setGroupSize(int kind, int count);

	public abstract void setLayerSize(int w, int h);

	public abstract void writeCell(int x, int y, int value);

	public abstract void applyMapCell(int type, int x, int y);

	public void run()
	{
		// Event 0 is handled on the game thread before the first frame.
		handleEvent(0);
		long last = System.currentTimeMillis();
		while (running)
		{
			long now = System.currentTimeMillis();
			long dt = now - last;
			last = now;
			// dt is clamped to 0..maxFrameTime, so a stall or a clock stepping back never feeds
			// the game a huge or negative step.
			frameTime = (int) Math.max(0, Math.min(dt, maxFrameTime));
			try
			{
				// Pause-Hack: a long gap between two frames counts as an interruption
				if (pauseHackEnabled && dt > pauseHack)
				{
					// These are the same codes hideNotify (1) and showNotify (5) post, handled
					// here at once in that order.
					handleEvent(1);
					handleEvent(5);
				}
				// Events queued by the UI thread are handled before update, oldest first.
				for (int ev = nextEvent(); ev >= 0; ev = nextEvent())
					handleEvent(ev);
				update();
				// A new back buffer is made whenever the canvas size changes, and it forces a full
				// redraw.
				if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight())
				{
					buffer = Image.createImage(getWidth(), getHeight());
					dirty = true;
				}
				// full holds for this one draw, so isFullRedraw is true during it. dirty is
				// cleared first, so a resetCanvas during draw still asks for a full redraw of the
				// next frame.
				full = dirty;
				dirty = false;
				draw(buffer.getGraphics());
				full = false;
			}
			catch (Throwable t)
			{
				// Errors from one frame are printed and the loop goes on.
				t.printStackTrace();
			}
			repaint();
			serviceRepaints();
			try
			{
				// Sleeps for what is left of framePeriod after this frame's work, and for at least
				// 1 ms.
				Thread.sleep(Math.max(1, framePeriod - (System.currentTimeMillis() - now)));
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	private synchronized int nextEvent()
	{
		if (eventCount == 0)
			return -1;
		int ev = events[0];
		// Removes the head and shifts the rest down, giving a FIFO of up to 8 codes; postEvent
		// drops codes once it is full.
		System.arraycopy(events, 1, events, 0, --eventCount);
		return ev;
	}

	private synchronized void postEvent(int ev)
	{
		if (eventCount < events.length)
			events[eventCount++] = ev;
	}

	protected void paint(Graphics g)
	{
		if (buffer != null)
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void showNotify()
	{
		dirty = true;
		// The first show starts the game thread; later shows only post event 5.
		if (thread == null)
		{
			running = true;
			thread = new Thread(this);
			thread.start();
		}
		else
			postEvent(5);
	}

	public void hideNotify()
	{
		postEvent(1);
	}

	public void handleEvent(int ev)
	{
		// Event 3 ends the loop after the current frame.
		if (ev == 3)
			running = false;
	}

	void shutdown(int code)
	{
		handleEvent(code);
		app.notifyDestroyed();
	}

	MIDlet getMidlet()
	{
		return app;
	}

	void openUrl(String url)
	{
		try
		{
			app.platformRequest(url);
		}
		catch (Exception e)
		{
		}
	}

	int canvasWidth()
	{
		return getWidth();
	}

	int canvasHeight()
	{
		return getHeight();
	}

	int getFrameTime()
	{
		return frameTime;
	}

	void setMaxFrameTime(int ms)
	{
		maxFrameTime = ms;
	}

	void setFramePeriod(int ms)
	{
		framePeriod = ms;
	}

	boolean anyPressed()
	{
		return keys != 0;
	}

	boolean isFullRedraw()
	{
		return full || dirty;
	}

	void resetCanvas()
	{
		dirty = true;
	}

	public void keyPressed(int keyCode)
	{
		int c = 0;
		// Digits, '*' and '#' get code keyCode - 32, e.g. '0' is 16, '9' is 25, '*' is 10 and '#'
		// is 3. Key codes -8 and -11 share code 4, and -7 maps to 15.
		if (keyCode >= '0' && keyCode <= '9' || keyCode == '*' || keyCode == '#')
			c = keyCode - 32;
		else if (keyCode == -8 || keyCode == -11)
			c = 4;
		else if (keyCode == -7)
			c = 15;
		else
		{
			try
			{
				c = getGameAction(keyCode);
			}
			catch (Exception e)
			{
			}
			// only UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8 (not GAME_A..D)
			if (c > 8)
				c = 0;
		}
		synchronized (this)
		{
			// Bit 0 marks that something was pressed; bits stay set until pollInput takes them.
			pendingKeys |= 1 | 1 << c;
		}
	}

	synchronized void pollInput()
	{
		// Keys and pointer events gathered since the last poll become this frame's. The two arrays
		// swap, so the UI thread fills the other one.
		keys = pendingKeys;
		pendingKeys = 0;
		int[] t = frame;
		frame = queue;
		queue = t;
		frameLen = queued;
		queued = 0;
		// Set to -3 so the first hasNext lands on event 0.
		framePos = -3;
	}

	boolean isKeyPressed(byte code)
	{
		return (keys & 1 << code) != 0;
	}

	public void pointerPressed(int x, int y)
	{
		pointer(1, x, y);
	}

	public void pointerDragged(int x, int y)
	{
		pointer(2, x, y);
	}

	public void pointerReleased(int x, int y)
	{
		pointer(3, x, y);
	}

	private synchronized void pointer(int type, int x, int y)
	{
		// Presses outside the area are ignored, while drags and releases are kept wherever they
		// are.
		if (!padOn || type == 1 && (x < areaX || y < areaY || x > areaX + areaW || y > areaY + areaH))
			return;
		if (type == 1)
			pendingKeys |= 1;
		// consecutive drags collapse into the latest one
		if (type == 2 && queued > 0 && queue[queued - 3] == 2)
			queued -= 3;
		// A full queue of 32 events drops new ones until the next poll.
		if (queued < queue.length)
		{
			queue[queued++] = type;
			queue[queued++] = x;
			queue[queued++] = y;
		}
	}

	// the pointer pad of InputState
	void setEnabled(boolean on)
	{
		padOn = on;
	}

	void setArea(int x, int y, int w, int h)
	{
		areaX = x;
		areaY = y;
		areaW = w;
		areaH = h;
	}

	boolean hasNext()
	{
		// Steps one (type, x, y) event, 3 values, per call; getType, getX and getY read the
		// current one.
		if (framePos + 3 >= frameLen)
			return false;
		framePos += 3;
		return true;
	}

	int getType()
	{
		return frame[framePos];
	}

	int getX()
	{
		return frame[framePos + 1];
	}

	int getY()
	{
		return frame[framePos + 2];
	}

	void setGlyphs(Sprite2[] glyphs)
	{
		font = glyphs;
	}

	void setSoundMode(int mode)
	{
	}

	String getText(int id)
	{
		// Unknown ids give an empty string rather than failing.
		return id >= 0 && id < texts.length ? texts[id] : "";
	}

	void unloadText()
	{
		texts = new String[0];
	}

	void loadLanguage(int resId)
	{
		String s;
		try
		{
			s = new String(ResourcePack.readBytes(resId), "UTF-8");
		}
		catch (Exception e)
		{
			// A missing or unreadable resource leaves a single empty text.
			s = "";
		}
		java.util.Vector lines = new java.util.Vector();
		StringBuffer b = new StringBuffer();
		int n = s.length();
		// i == n acts as a final newline, so the last line is kept even when it is empty; line k
		// becomes text id k.
		for (int i = 0; i <= n; i++)
		{
			char c = i < n ? s.charAt(i) : '\n';
			if (c == '\n')
			{
				lines.addElement(b.toString());
				b.setLength(0);
			}
			else if (c == '\\' && i + 1 < n && s.charAt(i + 1) == 'n')
			{
				// A backslash followed by n in the file becomes a real newline.
				b.append('\n');
				i++;
			}
			else if (c != '\r')
				b.append(c);
		}
		String[] t = new String[lines.size()];
		lines.copyInto(t);
		texts = t;
	}

	private Sprite2 glyph(char c)
	{
		// ASCII maps straight to c - 32, and other characters are searched from position 95 on;
		// unknown ones use the '?' glyph at index 31.
		int i = c >= ' ' && c <= '~' ? c - ' ' : FONT_CHARS.indexOf(c, 95);
		return font[i < 0 ? '?' - ' ' : i];
	}

	int charWidth(char c)
	{
		return glyph(c).width;
	}

	int getFontHeight()
	{
		return font[0].height;
	}

	int textWidth(String s)
	{
		return spanWidth(s, 0, s.length());
	}

	private int spanWidth(String s, int start, int len)
	{
		int w = 0;
		for (int i = start; i < start + len; i++)
			w += glyph(s.charAt(i)).width;
		return w;
	}

	void drawText(Graphics g, String s, int x, int y, int anchor)
	{
		drawSpan(g, s, 0, s.length(), x, y, anchor);
	}

	void drawSpan(Graphics g, String s, int start, int len, int x, int y, int anchor)
	{
		if ((anchor & Graphics.RIGHT) != 0)
			x -= spanWidth(s, start, len);
		else if ((anchor & Graphics.HCENTER) != 0)
			x -= spanWidth(s, start, len) >> 1;
		// BASELINE is handled like BOTTOM: the glyph's top is placed one font height above y.
		if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
			y -= getFontHeight();
		else if ((anchor & Graphics.VCENTER) != 0)
			y -= getFontHeight() >> 1;
		for (int i = start; i < start + len; i++)
		{
			Sprite2 gl = glyph(s.charAt(i));
			gl.draw(g, x, y);
			x += gl.width;
		}
	}

	byte[] readSaveData(int slot)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("TWENTY12", true);
			try
			{
				// Slot n is record n + 1, since record ids start at 1. The record counts as
				// present when the next record id is past it.
				return rs.getNextRecordID() > slot + 1 ? rs.getRecord(slot + 1) : null;
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	boolean writeSaveData(int slot, byte[] data)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("TWENTY12", true);
			try
			{
				// Empty records are added until record slot + 1 exists, so that setRecord can
				// overwrite it.
				while (rs.getNextRecordID() <= slot + 1)
					rs.addRecord(null, 0, 0);
				rs.setRecord(slot + 1, data, 0, data.length);
			}
			finally
			{
				rs.closeRecordStore();
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	int readBits(int n)
	{
		// Keeps the low n bits of the next field, e.g. 13 with n = 3 gives 5; fields are consumed
		// in order.
		return mapFields[mapFieldPos++] & ((1 << n) - 1);
	}

	boolean readFlag()
	{
		return mapFields[mapFieldPos++] != 0;
	}
}
