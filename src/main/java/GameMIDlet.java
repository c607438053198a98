/*
 * MIDlet lifecycle hooks. The first start builds the canvas and shows it, and later starts resume
 * it. Each start rereads the cheat and pause-hack application properties into static flags.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	private GameCanvas canvas;

	public void startApp()
	{
		if (canvas == null)
		{
			canvas = new GameCanvas2(this);
			Display.getDisplay(this).setCurrent(canvas);
		}
		else
		{
			canvas.showNotify();
		}
		
		if ("true".equals(getAppProperty("Glu-Enable-Cheats")))
			GameFlow.cheatsEnabled = true;
		else
			GameFlow.cheatsEnabled = false;
		
		// A missing or non-numeric property makes parseInt throw; the exception is swallowed and
		// the earlier values stay.
		try
		{
			GameCanvas.pauseHack = Integer.parseInt(getAppProperty("Pause-Hack"));
			if (GameCanvas.pauseHack > 0)
				GameCanvas.pauseHackEnabled = true;
		}
		catch (Exception e)
		{
		}
	}

	public void destroyApp(boolean unconditional)
	{
		canvas.shutdown(3);
	}

	public void pauseApp()
	{
		canvas.hideNotify();
	}
}
