import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game: mode and difficulty with their locks, the mode intro, the briefing, play; the overwrite question. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest
{
	/** Slides the menu bar (main menu, or the pause menu in play) to the item with its touch arrows, then confirms with OK. */
	static void pick(int item)
	{
		slide(item);
		Game.ok();
	}

	static void slide(int item)
	{
		SelectionList m = GameMenu.currentMenu;
		int y = GameCanvas2.gameState == 103 ? GameCanvas2.centerY : GameMenu.menuY;
		for (int n = 0; n < 10 && m.current() != item; n++)
		{
			int pos = m.position, i = m.activeKeys.length;
			while (--i > 0 && m.activeKeys[i] != item)
				;
			Game.tap(i > pos ? GameCanvas2.screenWidth - 20 : 20, y);
			for (int t = 0; t < 50 && m.position == pos; t++)
				Game.sleep(20);
		}
		assertEquals(item, m.current());
	}

	/** Waits for the menu that holds the item. */
	static void waitMenu(int item)
	{
		for (int t = 0; t < 100 && !offered(item); t++)
			Game.sleep(20);
		assertTrue("menu with item " + item, offered(item));
	}

	static boolean offered(int item)
	{
		for (int i = 0; i < GameMenu.currentMenu.activeKeys.length; i++)
			if (GameMenu.currentMenu.activeKeys[i] == item)
				return true;
		return false;
	}

	/** The message box on screen as "okState/backState". */
	static String box() throws Exception
	{
		return field("okState") + "/" + field("backState");
	}

	private static Object field(String name) throws Exception
	{
		Field f = MessageBox.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Difficulty menu of the advanced mode, from the mode menu; then whether Mid and High may be chosen. */
	private static String locks()
	{
		pick(11);
		waitMenu(14);
		slide(14);
		assertTrue(GameMenu.currentMenu.isFlagged());
		slide(15);
		String s = "mid " + GameMenu.currentMenu.isFlagged();
		slide(16);
		return s + ", high " + GameMenu.currentMenu.isFlagged();
	}

	@Test
	public void a_harderDifficultiesStayLockedUntilUnlocked()
	{
		Game.toMainMenu();
		assertFalse("no Continue without a save", offered(2));
		pick(1);
		waitMenu(11);
		assertEquals("mid false, high false", locks());
		Game.ok();
		assertFalse("a locked difficulty does not start", Game.waitState(110, 800));
		// the unlocks that finishing the advanced game on Low, then on Mid, write (GF phase 2; minutes of play)
		Options.kinds[0][0] = Options.typeB;
		Game.back();
		waitMenu(11);
		assertEquals("mid true, high false", locks());
		Options.kinds[0][0] = Options.typeC;
		Game.back();
		waitMenu(11);
		assertEquals("mid true, high true", locks());
		Options.kinds[0][0] = Options.typeA;
		Game.back();
		waitMenu(11);
		Game.back();
		waitMenu(1);
	}

	@Test
	public void b_newNormalGameShowsIntroAndBriefingThenPlays() throws Exception
	{
		pick(1);
		waitMenu(11);
		pick(12);
		assertTrue(Game.waitState(108, 15000));
		assertEquals("normal mode intro", "134/-1", box());
		assertEquals(0, Options.values[0][0]);
		assertEquals("saved mode normal", 0, Options.kinds[1][0]);
		Game.ok();
		assertTrue(Game.waitState(134, 3000));
		Game.ok();
		assertTrue("briefing", Game.waitState(118, 3000));
		Game.ok();
		assertTrue("play", Game.waitState(103, 15000));
		assertEquals(0, GameFlow.level);
		assertEquals(0, GameFlow.mode);
	}

	@Test
	public void c_newGameOverASaveAsksFirstAndStartsAfresh() throws Exception
	{
		Options.values[1][0] = 500; // the running score a won level adds (GF phase 2)
		Game.back();
		waitMenu(9);
		pick(9);
		assertTrue(Game.waitState(108, 3000));
		Game.ok();
		assertTrue("quit to the main menu", Game.waitState(102, 15000));
		pick(1);
		waitMenu(11);
		pick(11);
		waitMenu(14);
		pick(14);
		assertTrue(Game.waitState(108, 3000));
		assertEquals("overwrite question", "125/102", box());
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		assertEquals("save kept", 0, Options.values[0][0]);
		assertEquals(500, Options.values[1][0]);
		Options.setFlag(7, 0, true); // advanced tutorial level done (GF phase 2)
		pick(14);
		assertTrue(Game.waitState(108, 3000));
		Game.ok();
		assertTrue(Game.waitState(110, 3000));
		assertTrue(Game.waitState(108, 15000));
		assertEquals("advanced mode intro", "133/-1", box());
		assertEquals("no score of the old game", 0, Options.values[1][0]);
		Game.ok();
		assertTrue(Game.waitState(133, 3000));
		Game.ok();
		assertTrue(Game.waitState(118, 3000));
		assertEquals("tutorial done: starts after it", LevelData.resetCount, GameFlow.level);
		assertEquals(Options.typeA, GameFlow.mode);
	}
}
