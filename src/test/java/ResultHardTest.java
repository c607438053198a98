import static org.junit.Assert.*;

import org.junit.Test;

/** Challenge mode A: a full power bar loses (160, 120 retry), the exit wins (result 144, stats 109 with the calm bonus). */
public class ResultHardTest
{
	@Test
	public void modeAFullPowerBarLosesAndTheExitWins()
	{
		Game.toMainMenu();
		Game.pick(1);
		Game.pick(11);
		Game.pick(14);
		assertTrue(Game.toPlay());
		// set: the power bar full
		ScoreTracker.pressure = ScoreTracker.pressureLimit;
		assertNotNull("dialog 145", Game.waitDialog("The power bar", 5000));
		assertTrue(GameFlow.outcome == 2 && !GameFlow.timeUp);
		assertTrue("160, 120", Game.failedTo120("Challenge mode"));
		Game.ok();
		assertTrue("retry", Game.waitState(138, 3000) && Game.toPlay());
		// set: the cursor on the exit (instead of steering it there)
		Game.put(Game.goal());
		assertNotNull("result dialog 144", Game.waitDialog("Exit reached!", 5000));
		Game.ok();
		assertTrue("stats 109", Game.waitState(109, 5000));
		// Winning the level sets flag (7, 0).
		assertTrue("mode A tutorial done", Options.isSet(7, 0));
		// The calm bonus is pressureScore >> 6, so 6400 shows as 100.
		assertTrue(Game.screen().indexOf("Calm bonus" + (ScoreTracker.pressureScore() >> 6)) > 0);
	}
}
