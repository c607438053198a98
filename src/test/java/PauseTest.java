import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu in play (pause, resume, sound, quit to the main menu), then Continue of the saved game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest
{
	/**
	 * paused is written by the game thread: poll first, then assert for a clear failure.
	 */
	private static void waitPaused(boolean on)
	{
		Game.until(() -> GameFlow.paused == on, 2000);
		assertEquals(on, GameFlow.paused);
	}

	@Test
	public void a_pauseResumeSoundAndQuitToMainMenu()
	{
		Game.toMainMenu();
		Game.pick(1);
		Game.pick(12);
		Game.okTo(103);
		Game.back();
		waitPaused(true);
		// Item 8 (Resume) is selected when the pause opens.
		assertEquals("Resume first", 8, GameMenu.currentMenu.current());
		Game.ok();
		waitPaused(false);
		// Key -8 toggles the pause both ways.
		Game.key(-8);
		waitPaused(true);
		Game.key(-8);
		waitPaused(false);
		Game.back();
		waitPaused(true);
		Game.pick(7);
		assertTrue("sound on", Game.until(() -> GameCanvas2.soundOn, 1000));
		Game.pick(7);
		assertTrue("sound off", Game.until(() -> !GameCanvas2.soundOn, 1000));
		// Toggling sound keeps the game paused.
		assertTrue(GameFlow.paused);
		Game.pick(9);
		assertTrue(Game.waitState(108, 3000));
		// OK quits (135); back returns to play (103).
		assertEquals("quit question, back to play", "135/103", Game.boxStates());
		Game.back();
		assertTrue(Game.waitState(103, 3000));
		// Back from the question keeps the pause on.
		assertTrue("still paused", GameFlow.paused);
		Game.pick(9);
		assertTrue(Game.waitState(108, 3000));
		Game.ok();
		assertTrue("main menu", Game.waitState(102, 15000));
		// After a quit, the main menu selects Continue (item 2).
		assertEquals("Continue offered and selected", 2, GameMenu.currentMenu.current());
	}

	@Test
	public void b_continueLoadsTheSavedLevelAndMode()
	{
		// a save at level 1 of mode B, as winning level 0 of a Mid game leaves it (minutes of play)
		Options.values[0][0] = 1;
		Options.kinds[1][0] = Options.modeExpert;
		Game.pick(2);
		// Continue of a mode B save goes straight to the briefing (118).
		assertTrue("briefing, no mode intro", Game.waitState(118, 15000));
		assertEquals(1, GameFlow.level);
		assertEquals(Options.modeExpert, GameFlow.mode);
		Game.ok();
		assertTrue(Game.waitState(103, 15000));
		assertFalse(GameFlow.paused);
	}
}
