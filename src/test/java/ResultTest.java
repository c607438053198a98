/*
 * Wins classic level 0 by filling the power bar and checks the result dialog, the stats, the next
 * level and the stored save. The same running game then times out level 1 twice, retrying the
 * first time and quitting the second. Tests run in name order; b needs level 1 in play, as a
 * leaves it.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Classic mode: a won level (result dialog, stats 109, next level, save) and a lost one (time out, 160, 120 retry or quit). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultTest
{
	@Test
	public void a_fullPowerBarWinsShowsStatsThenNextLevelIsSaved()
	{
		Game.toMainMenu();
		Game.pick(1);
		Game.pick(12);
		assertTrue("classic level 0 in play", Game.toPlay());
		// set: the power bar full (destroying that much takes minutes)
		ScoreTracker.pressure = ScoreTracker.pressureLimit;
		String s = Game.waitDialog("Power bar full!", 5000);
		assertNotNull("result dialog 147", s);
		// An instant win, so the time shown starts with 0:0.
		assertTrue(s, s.indexOf("Rank: Superb") > 0 && s.indexOf("Time: 0:0") > 0);
		int score = ScoreTracker.totalScore();
		Game.ok();
		assertTrue("stats 109", Game.waitState(109, 5000));
		// After the stats the game goes to 138, which loads the next level.
		assertEquals(138, HudText.nextState);
		assertEquals(score, Options.values[1][0]);
		s = Game.screen();
		assertTrue(s, s.indexOf("Training Field") >= 0 && s.indexOf("Level score" + score) > 0 && s.indexOf("Total" + score) > 0);
		Game.sleep(600);
		Game.ok();
		assertTrue("138 loads the next level", Game.waitState(138, 3000));
		assertTrue(Game.toPlay());
		assertEquals(1, GameFlow.level);
		assertEquals(1, Options.values[0][0]);
		// The stored record must equal the bytes built from memory.
		assertArrayEquals("progress saved", Options.save(), GameCanvas2.instance.readSaveData(0));
	}

	@Test
	public void b_timeOutLosesThenRetryReloadsAndQuitKeepsTheSave()
	{
		for (int round = 0; round < 2; round++)
		{
			// set: the time nearly out
			ScoreTracker.elapsedTicks = ScoreTracker.totalTicks - 300;
			Game.sleep(100);
			ScoreTracker.elapsedTicks = ScoreTracker.totalTicks - 300;
			assertNotNull("dialog 146", Game.waitDialog("Time is up!", 5000));
			assertTrue(GameFlow.timeUp && GameFlow.outcome == 2);
			assertTrue("160, 120", Game.failedTo120("Classic mode"));
			if (round == 0)
			{
				Game.ok();
				assertTrue("retry reloads the level", Game.waitState(138, 3000) && Game.toPlay());
				assertEquals(1, GameFlow.level);
				// A retry restarts the clock, so well over 100000 remains.
				assertTrue(GameFlow.outcome == 0 && !GameFlow.timeUp && ScoreTracker.remainingTime() > 100000);
			}
		}
		// Back on the second failure quits instead of retrying.
		Game.back();
		assertTrue("quit to the main menu", Game.waitState(102, 10000));
		assertEquals(1, Options.values[0][0]);
		assertEquals("Continue is selected", 2, GameMenu.currentMenu.current());
	}
}
