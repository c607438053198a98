import org.microemu.app.Headless;

/** Test helper: starts the real game in this JVM with MicroEmulator's headless runner and drives it as a player would. */
public final class Game
{
	static final int LEFT_SOFT_X = 5, RIGHT_SOFT_X = 235, SOFT_Y = 315;

	/** Starts the game once per JVM (surefire forks a JVM per test class), with the properties of the MIDlet's own jad. */
	static synchronized void start()
	{
		if (GameCanvas2.instance != null)
			return;
		new Thread(new Runnable()
		{
			public void run()
			{
				Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "--propertiesjad", "src/main/jad/TWENTY12.jad", "GameMIDlet" });
			}
		}).start();
		long end = System.currentTimeMillis() + 20000;
		while (GameCanvas2.instance == null && System.currentTimeMillis() < end)
			sleep(50);
	}

	/** Waits until the game is in the state, at most ms; returns whether it got there. */
	static boolean waitState(int state, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (GameCanvas2.gameState != state && System.currentTimeMillis() < end)
			sleep(20);
		return GameCanvas2.gameState == state;
	}

	/** A finger's tap: down and up at one point, a few frames apart. */
	static void tap(int x, int y)
	{
		GameCanvas2.instance.pointerPressed(x, y);
		sleep(120);
		GameCanvas2.instance.pointerReleased(x, y);
		sleep(200);
	}

	/** The bottom-left soft key area (confirm) and the bottom-right one (back). */
	static void ok()
	{
		tap(LEFT_SOFT_X, SOFT_Y);
	}

	static void back()
	{
		tap(RIGHT_SOFT_X, SOFT_Y);
	}

	/** A device key (a MIDP key code) goes down. */
	static void key(int keyCode)
	{
		GameCanvas2.instance.keyPressed(keyCode);
		sleep(200);
	}

	/** From a first start on an empty RecordStore to the main menu: English, no sound. */
	static void toMainMenu()
	{
		start();
		if (waitState(127, 20000))
		{
			ok();
			waitState(115, 5000);
			back();
		}
		waitState(102, 10000);
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}
}
