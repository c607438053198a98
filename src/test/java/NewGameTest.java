import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game: mode and difficulty with their locks, the mode intro, the briefing, play; the overwrite question. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest
{
	/** Difficulty menu of the advanced mode, from the mode menu; then whether Mid and High may be chosen. */
	private static String locks()
	{
		// This expects the mode menu open, and it leaves the difficulty menu with High selected.
		Game.pick(11);
		Game.slide(14);
		assertTrue(GameMenu.currentMenu.isSelectable());
		Game.slide(15);
		String s = "mid " + GameMenu.currentMenu.isSelectable();
		Game.slide(16);
		return s + ", high " + GameMenu.currentMenu.isSelectable();
	}

	@Test
	public void a_harderDifficultiesStayLockedUntilUnlocked()
	{
		Game.toMainMenu();
		assertFalse("no Continue without a save", Game.offered(2));
		Game.pick(1);
		Game.waitMenu(11);
		assertEquals("mid false, high false", locks());
		// OK on High, which is still locked.
		Game.ok();
		assertFalse("a locked difficulty does not start", Game.waitState(110, 800));
		// the unlocks that finishing the advanced game on Low, then on Mid, write (GF phase 2; minutes of play)
		Options.kinds[0][0] = Options.modeExpert;
		// Back, then locks() reopens the difficulty menu, which reads the unlock value again.
		Game.back();
		Game.waitMenu(11);
		assertEquals("mid true, high false", locks());
		Options.kinds[0][0] = Options.modeMaster;
		Game.back();
		Game.waitMenu(11);
		assertEquals("mid true, high true", locks());
		// Restores the locked value for the later tests.
		Options.kinds[0][0] = Options.modeNovice;
		Game.back();
		Game.waitMenu(11);
		Game.back();
		Game.waitMenu(1);
	}

	@Test
	public void b_newNormalGameShowsIntroAndBriefingThenPlays()
	{
		Game.pick(1);
		Game.waitMenu(11);
		Game.pick(12);
		assertTrue(Game.waitState(108, 15000));
		// The intro leads to 134 on OK and has no back target (-1).
		assertEquals("normal mode intro", "134/-1", Game.boxStates());
		// The new game is saved as level 0, mode 0, before the intro shows.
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
	public void c_newGameOverASaveAsksFirstAndStartsAfresh()
	{
		// A nonzero score, so that the new game can be seen to clear it.
		Options.values[1][0] = 500; // the running score a won level adds (GF phase 2)
		Game.back();
		Game.pick(9);
		assertTrue(Game.waitState(108, 3000));
		Game.ok();
		assertTrue("quit to the main menu", Game.waitState(102, 15000));
		Game.pick(1);
		Game.pick(11);
		Game.pick(14);
		assertTrue(Game.waitState(108, 3000));
		// OK overwrites (125); back returns to the main menu (102).
		assertEquals("overwrite question", "125/102", Game.boxStates());
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		assertEquals("save kept", 0, Options.values[0][0]);
		assertEquals(500, Options.values[1][0]);
		// With this flag set, the new game skips the tutorial and starts at firstMainLevel.
		Options.setFlag(7, 0, true); // advanced tutorial level done (GF phase 2)
		Game.pick(14);
		assertTrue(Game.waitState(108, 3000));
		Game.ok();
		assertTrue(Game.waitState(110, 3000));
		assertTrue(Game.waitState(108, 15000));
		assertEquals("advanced mode intro", "133/-1", Game.boxStates());
		// The old score is cleared before the intro shows.
		assertEquals("no score of the old game", 0, Options.values[1][0]);
		Game.ok();
		assertTrue(Game.waitState(133, 3000));
		Game.ok();
		assertTrue(Game.waitState(118, 3000));
		assertEquals("tutorial done: starts after it", LevelData.firstMainLevel, GameFlow.level);
		assertEquals(Options.modeNovice, GameFlow.mode);
	}
}
