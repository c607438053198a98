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
		Options.kinds[0][0] = Options.modeExpert;
		Game.pick(1);
		Game.pick(11);
		Game.pick(15);
		assertTrue("intro, briefing, play", Game.toPlay());
		int goal = Game.goal();
		Game.put(goal);
		assertNotNull("text 143", Game.waitDialog("Find them", 5000));
		// Reaching the exit before the relics only shows the text; the level goes on.
		assertEquals(0, GameFlow.outcome);
		int found = 0;
		for (int c = 0; c < WorldMap.actions.length; c++)
		{
			// Action codes 20 to 24 mark hidden relics.
			if (WorldMap.actions[c] >= 20 && WorldMap.actions[c] <= 24)
			{
				Game.put(c);
				// found is incremented before the text is built, so the first relic expects "Relic
				// 1/total".
				assertNotNull("relic " + (found + 1), Game.waitDialog("Relic " + ++found + "/" + ScoreTracker.relicsTotal, 5000));
			}
		}
		assertTrue(found > 0 && ScoreTracker.relicsFound == found);
		Game.put(goal);
		assertNotNull(Game.waitDialog("Exit reached!", 5000));
		assertEquals(1, GameFlow.outcome);
	}
}
