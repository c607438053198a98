import static org.junit.Assert.*;

import org.junit.Test;

/** Challenge mode B: the exit opens only once every hidden relic is found. */
public class ResultRelicTest
{
	@Test
	public void modeBExitOpensOnlyWithEveryHiddenRelic()
	{
		Game.toMainMenu();
		// set: mode B unlocked (finishing mode A takes minutes)
		Options.kinds[0][0] = Options.typeB;
		ResultPlay.choose(1);
		ResultPlay.choose(11);
		ResultPlay.choose(15);
		assertTrue("intro, briefing, play", ResultPlay.toPlay());
		int goal = ResultPlay.goal();
		ResultPlay.moveTo(goal);
		assertNotNull("text 143", ResultPlay.waitDialog("Find them", 5000));
		assertEquals(0, GameFlow.subState);
		int found = 0;
		for (int c = 0; c < WorldMap.actions.length; c++)
		{
			if (WorldMap.actions[c] >= 20 && WorldMap.actions[c] <= 24)
			{
				ResultPlay.moveTo(c);
				assertNotNull("relic " + (found + 1), ResultPlay.waitDialog("Relic " + ++found + "/" + ScoreTracker.pausedFlag, 5000));
			}
		}
		assertTrue(found > 0 && ScoreTracker.pendingK == found);
		ResultPlay.moveTo(goal);
		assertNotNull(ResultPlay.waitDialog("Exit reached!", 5000));
		assertEquals(1, GameFlow.subState);
	}
}
