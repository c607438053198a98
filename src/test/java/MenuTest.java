/*
 * Drives the menus of the one game the JVM starts, with methods run in name order because each
 * begins on the screen the one before left: a_ ends on the main menu at item 1, b_ and c_ return
 * there on their own items, and d_ destroys the MIDlet, so it must follow every test that needs
 * the game. e_ builds a SelectionList on its own and needs no running game.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The main menu and its submenus, help, about and exit, driven by touch and keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	@Test
	public void a_mainMenuOpensItsSubmenusAndBackReturns()
	{
		Game.toMainMenu();
		assertArrayEquals("no Continue without a save, no demo or upsell items", new short[] { 1, 17, 3, 4, 5, 6 }, GameMenu.currentMenu.activeItems);
		// a drag to the left on the menu slides to the next item
		GameCanvas2.instance.pointerPressed(150, GameMenu.menuY);
		for (int x = 140; x >= 90; x -= 10)
		{
			Game.sleep(40);
			GameCanvas2.instance.pointerDragged(x, GameMenu.menuY);
		}
		Game.waitItem(17);
		GameCanvas2.instance.pointerReleased(90, GameMenu.menuY);
		Game.pick(3);
		Game.waitItem(7);
		assertArrayEquals("options: sound, reset data, language", new short[] { 7, 20, 24 }, GameMenu.currentMenu.activeItems);
		Game.back();
		Game.waitItem(3);
		Game.pick(1);
		Game.waitItem(11);
		Game.pick(11);
		Game.waitItem(14);
		// Kept so that, after OK on the locked item, the test can check that the same menu object
		// is still on screen.
		SelectionList difficultyMenu = GameMenu.currentMenu;
		Game.slide(15);
		assertFalse("the second difficulty is locked on a new save", difficultyMenu.isSelectable());
		Game.ok();
		assertFalse("a locked item can't be chosen", Game.waitState(110, 1000));
		assertSame(difficultyMenu, GameMenu.currentMenu);
		// Key code -8 leaves the difficulty menu for the one before, where item 11 is selected
		// again.
		Game.key(-8);
		Game.waitItem(11);
		Game.back();
		Game.waitItem(1);
	}

	@Test
	public void b_helpShowsTheControlsWithTheirKeysAndHowToPlay()
	{
		Game.pick(4);
		Game.waitItem(18);
		Game.pick(18);
		assertTrue(Game.waitState(108, 3000));
		String s = Game.box("body");
		// The help body begins with text 6 and a blank line, names a key, and has no '{' left, so
		// each placeholder in it was filled in.
		assertTrue(s, s.startsWith(GameCanvas2.instance.getText(6) + "\n\n") && s.indexOf("Center key or 5") > 0 && s.indexOf('{') < 0);
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		Game.waitItem(18);
		Game.pick(19);
		assertTrue(Game.waitState(108, 3000));
		assertEquals(GameCanvas2.instance.getText(7), Game.box("body"));
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		Game.back();
		Game.waitItem(4);
	}

	@Test
	public void c_aboutShowsTheVersion()
	{
		// The version comes from the jad's MIDlet-Version; the about box must show it and the tag,
		// with neither placeholder left.
		String v = GameCanvas2.midlet.getAppProperty("MIDlet-Version");
		assertNotNull(v);
		Game.pick(5);
		assertTrue(Game.waitState(108, 3000));
		String s = Game.box("body");
		assertTrue(s, s.indexOf(v) > 0 && s.indexOf("$Name: TWENTY12") > 0 && s.indexOf("{VERSION}") < 0 && s.indexOf("{CVSTAG}") < 0);
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		Game.waitItem(5);
	}

	@Test
	public void d_backAsksToExitAndYesDestroysTheMidlet()
	{
		Game.key(-8);
		assertTrue(Game.waitState(108, 3000));
		assertEquals(GameCanvas2.instance.getText(71), Game.box("body"));
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		Game.pick(6);
		assertTrue(Game.waitState(108, 3000));
		Game.ok();
		assertTrue(Game.waitState(113, 3000));
		assertTrue("the MIDlet is destroyed", Game.until(() -> MIDletBridge.getMIDletContext(GameCanvas2.midlet) == null, 2000));
		assertFalse("the game loop ends", GameCanvas2.instance.running);
	}

	@Test
	public void e_aListWithEveryItemOffTakesOneBack()
	{
		// current() gives -1 while item 7, the list's only one, is off, and 7 once setEnabled
		// turns it on.
		SelectionList l = new SelectionList(new short[] { 7 }, new short[] { 1 }, new short[] { 3 }, new boolean[] { false }, new boolean[] { true }, (short) 7);
		assertEquals(-1, l.current());
		l.setEnabled((short) 7, true);
		assertEquals(7, l.current());
	}
}
