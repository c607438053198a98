import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The main menu and its submenus, help, about and exit, driven by touch and keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	/** Slides the menu bar with its touch arrows to the item, then confirms it with the OK soft key. */
	static void pick(int item)
	{
		SelectionList m = GameMenu.currentMenu;
		int i = m.activeKeys.length;
		while (--i >= 0 && m.activeKeys[i] != item)
			;
		assertTrue("item " + item + " in the menu", i >= 0);
		int y = GameCanvas2.gameState == 103 ? GameCanvas2.centerY : GameMenu.menuY;
		for (int n = 0; n < 10 && m.position != i; n++)
		{
			int pos = m.position;
			Game.tap(i > pos ? GameCanvas2.screenWidth - 20 : 20, y);
			for (int t = 0; t < 50 && m.position == pos; t++)
				Game.sleep(20);
		}
		Game.ok();
	}

	static void waitMenu(int item)
	{
		for (int t = 0; t < 100 && GameMenu.currentMenu.current() != item; t++)
			Game.sleep(20);
		assertEquals(item, GameMenu.currentMenu.current());
	}

	/** A private field of the game (a static one if obj is null). */
	static Object get(Class c, String name, Object obj) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	/** The text of the message box on screen. */
	static String shown() throws Exception
	{
		return (String) get(WrappedText.class, "text", get(MessageBox.class, "body", null));
	}

	@Test
	public void a_mainMenuOpensItsSubmenusAndBackReturns()
	{
		Game.toMainMenu();
		assertArrayEquals("no Continue without a save, no demo or upsell items", new short[] { 1, 17, 3, 4, 5, 6 }, GameMenu.currentMenu.activeKeys);
		pick(3);
		waitMenu(7);
		assertArrayEquals("options: sound, reset data, language", new short[] { 7, 20, 24 }, GameMenu.currentMenu.activeKeys);
		Game.back();
		waitMenu(3);
		pick(1);
		waitMenu(11);
		pick(11);
		waitMenu(14);
		SelectionList d = GameMenu.currentMenu;
		Game.tap(GameCanvas2.screenWidth - 20, GameMenu.menuY);
		waitMenu(15);
		assertFalse("the second difficulty is locked on a new save", d.isFlagged());
		Game.ok();
		assertFalse("a locked item can't be chosen", Game.waitState(110, 1000));
		assertSame(d, GameMenu.currentMenu);
		Game.key(-8);
		waitMenu(11);
		Game.back();
		waitMenu(1);
	}

	@Test
	public void b_helpShowsTheControlsWithTheirKeysAndHowToPlay() throws Exception
	{
		pick(4);
		waitMenu(18);
		pick(18);
		assertTrue(Game.waitState(108, 3000));
		String s = shown();
		assertTrue(s, s.startsWith(GameCanvas2.instance.getText(6) + "\n\n") && s.indexOf("Center key or 5") > 0 && s.indexOf('{') < 0);
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		waitMenu(18);
		pick(19);
		assertTrue(Game.waitState(108, 3000));
		assertEquals(GameCanvas2.instance.getText(7), shown());
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		Game.back();
		waitMenu(4);
	}

	@Test
	public void c_aboutShowsTheVersion() throws Exception
	{
		String v = GameCanvas2.midlet.getAppProperty("MIDlet-Version");
		assertNotNull(v);
		pick(5);
		assertTrue(Game.waitState(108, 3000));
		String s = shown();
		assertTrue(s, s.indexOf(v) > 0 && s.indexOf("$Name: TWENTY12") > 0 && s.indexOf("{VERSION}") < 0 && s.indexOf("{CVSTAG}") < 0);
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		waitMenu(5);
	}

	@Test
	public void d_backAsksToExitAndYesDestroysTheMidlet() throws Exception
	{
		Game.key(-8);
		assertTrue(Game.waitState(108, 3000));
		assertEquals(GameCanvas2.instance.getText(71), shown());
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		pick(6);
		assertTrue(Game.waitState(108, 3000));
		Game.ok();
		assertTrue(Game.waitState(113, 3000));
		for (int t = 0; t < 100 && MIDletBridge.getMIDletContext(GameCanvas2.midlet) != null; t++)
			Game.sleep(20);
		assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(GameCanvas2.midlet));
		assertFalse("the game loop ends", GameCanvas2.instance.running);
	}
}
