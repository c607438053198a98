/*
 * Writes a temporary .jad with the upsell, demo and cheat properties, starts the game on it, and
 * checks the menu items those properties add, the URLs the device is asked to open, and how the
 * cheat panels end a demo level. A Message listener keeps the last word of each message text in
 * opened, which assertOpened reads. The tests run in name order on one running game, so b starts
 * from the main menu that a leaves and cannot run alone.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The app properties of a .jad open the upsell, demo and cheat paths. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PropertiesTest
{
	/**
	 * Both URLs go into the .jad and are later compared with the words the listener captured.
	 */
	static final String UPSELL = "http://upsell.example/more", DEMO = "http://demo.example/buy";
	/** URLs the headless device was asked to open (its platformRequest logs them). */
	static final Vector<String> opened = new Vector<String>();

	/**
	 * Each property line in props must end with a newline, because the lines are appended straight
	 * after the version line; a listener is added on every call.
	 */
	static void startWith(String props) throws Exception
	{
		File jad = File.createTempFile("twenty12", ".jad");
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-Version: 1.0\n" + props);
		w.close();
		Message.addListener(new MessageListener()
		{
			public void showMessage(int level, String title, String text, Throwable t)
			{
				// Keeps the text after the last space, so a message ending in a URL yields just
				// the URL; text with no space is kept whole, since lastIndexOf gives -1.
				opened.addElement(text.substring(text.lastIndexOf(' ') + 1));
			}
		});
		Game.start(jad.getPath());
	}

	/**
	 * Waits for state 102 first, then up to a second for the URL; the result of until is ignored,
	 * and the URL must be the newest entry, so an earlier entry of the same URL can't pass once
	 * another URL followed it.
	 */
	static void assertOpened(String url)
	{
		assertTrue(Game.waitState(102, 3000));
		Game.until(() -> opened.contains(url), 1000);
		assertEquals(url, opened.lastElement());
	}

	/** Closes the level's dialogs and taps the cheat panel at (x, 10) until the level ends. */
	static void cheat(int x)
	{
		// At most 20 rounds so a panel that never ends the level cannot hang the test; an open
		// dialog is confirmed instead of tapping.
		for (int i = 0; i < 20 && GameFlow.outcome == 0; i++)
			if (Dialog.active)
				Game.ok();
			else
				Game.tap(x, 10);
	}

	@Test
	public void a_upsellAndBuyItemsOpenTheirUrls() throws Exception
	{
		// The demo flag is TRUE in capitals; the menu assertion below passes only if that counts
		// as enabled.
		startWith("Glu-Upsell-Enabled: true\nGlu-Upsell-URL: " + UPSELL + "\nGlu-Demo-Enabled: TRUE\nGlu-Demo-URL: " + DEMO + "\nGlu-Enable-Cheats: true\n");
		Game.toMainMenu();
		assertArrayEquals("demo play/buy, more games", new short[] { 26, 27, 25, 17, 3, 4, 5, 6 }, GameMenu.currentMenu.activeItems);
		// Backing out of item 25's prompt must open nothing; only the OK at the second pick opens
		// the upsell URL.
		Game.pick(25);
		assertTrue("more games?", Game.waitState(128, 3000));
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		assertTrue(opened.isEmpty());
		Game.pick(25);
		assertTrue(Game.waitState(128, 3000));
		Game.ok();
		assertOpened(UPSELL);
		// Item 27 opens the demo URL with no prompt.
		Game.pick(27);
		assertOpened(DEMO);
	}

	@Test
	public void b_demoGameCheatsLoseAndWinThenDemoOver() throws Exception
	{
		Game.pick(26);
		Game.pick(12);
		assertTrue("demo notice", Game.waitState(130, 3000));
		assertTrue(Game.okTo(103));
		// A tap near the right edge must lose through the time-up path, and the second run must
		// also end by cheating without more panels being added.
		cheat(GameCanvas2.screenWidth - 10);
		assertTrue("# loses", GameFlow.outcome == 2 && GameFlow.timeUp);
		assertTrue("cheat panels added once", GameCanvas2.touchInput.count < 8);
		assertTrue("failed, retry", Game.okTo(138));
		assertTrue(Game.okTo(103));
		// A tap at the left edge wins, which leads to the stats, then demo over, whose OK opens
		// the demo URL.
		cheat(10);
		assertEquals("* wins", 1, GameFlow.outcome);
		assertTrue(Game.okTo(109));
		assertTrue("demo over", Game.okTo(131));
		Game.ok();
		assertOpened(DEMO);
		// The returned value is ignored; this only gives the game time before the state is read.
		Game.waitState(-1, 500);
		assertEquals("main menu runs", 102, GameCanvas2.gameState);
		Game.pick(26);
		Game.pick(12);
		assertTrue("a new demo game", Game.waitState(130, 3000));
	}
}
