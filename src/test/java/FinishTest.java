import static org.junit.Assert.*;

import org.junit.Test;

/** Winning the last level of mode A: unlock dialog, 159, stats, records 137 with the new entry, 148, new-game-plus save. */
public class FinishTest
{
	/**
	 * Methods share no state here, but the game runs once per JVM, so this class starts from a
	 * fresh RecordStore.
	 */
	@Test
	public void modeALastLevelEntersTheRecordsAndUnlocksModeB()
	{
		// set: a saved mode A game at the last level (playing there takes minutes)
		Game.toMainMenu(LevelData.lastLevel, Options.modeNovice, 1000);
		Game.pick(2);
		assertTrue(Game.toPlay());
		// The exit is the cell whose action is 25; putting the force there ends the level.
		Game.put(Game.goal());
		assertNotNull("hint, then result 144", Game.waitDialog("Exit reached!", 8000));
		// The expected records entry is the saved 1000 plus this level's score, e.g. 1000 + 350 =
		// 1350.
		int total = 1000 + ScoreTracker.totalScore();
		Game.ok();
		assertNotNull("160", Game.waitDialog("challenge is unlocked", 5000));
		assertTrue("159, 109, 137", Game.completeToRecords("Challenge mode"));
		// Rank 0 is the top row, drawn as "1." below.
		assertEquals(0, GameFlow.rank);
		assertEquals(total, Options.values[2][0]);
		assertTrue(Game.waitText("1.  " + total + " - Novice|2.  ---", 2000));
		Game.back();
		assertTrue("148", Game.waitText("Expert is now open", 3000));
		Game.ok();
		assertTrue(Game.waitState(102, 5000));
		assertEquals(Options.modeExpert, Options.kinds[0][0]);
		assertTrue(Options.values[0][0] == LevelData.firstMainLevel && Options.kinds[1][0] == Options.modeExpert);
		assertArrayEquals("saved", Options.save(), GameCanvas2.instance.readSaveData(0));
	}
}
