/*
 * Checks that finishing the last classic level puts its score in the classic records without
 * unlocking anything, that the records screen shows five rows per mode and switches tabs, and how
 * Options.addHighScore ranks entries. The tests run in name order on one game: b reads the total
 * saved by a, and c resets Options for itself.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Classic game end into the records (137), the records tables from the menu (111), and Options.addHighScore. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest
{
	/**
	 * The classic score from test a, expected again in test b's classic tab.
	 */
	static int total;

	@Test
	public void a_classicLastLevelEntersTheClassicTableWithoutUnlock()
	{
		// set: a saved classic game at the last level
		Game.toMainMenu(LevelData.lastLevel, (byte) 0, 500);
		Game.pick(2);
		assertTrue(Game.toPlay());
		ScoreTracker.pressure = ScoreTracker.pressureLimit;
		assertNotNull(Game.waitDialog("Power bar full!", 5000));
		// The 500 passed to toMainMenu plus this level's score.
		total = 500 + ScoreTracker.totalScore();
		assertTrue("159, 109, 137", Game.completeToRecords("Classic mode"));
		assertTrue(GameFlow.rank == 0 && Options.values[3][0] == total);
		assertTrue(Game.waitText("1.  " + total + "|2.  ---", 2000));
		Game.back();
		assertTrue("no unlock: main menu", Game.waitState(102, 3000));
		// The difficulty slot stays empty and novice, which shows a classic finish unlocks
		// nothing.
		assertTrue(Options.values[0][0] == Options.emptyValue && Options.kinds[0][0] == Options.modeNovice);
	}

	@Test
	public void b_recordsFromTheMenuShowFiveRowsPerMode()
	{
		// set: a challenge record of an earlier game
		Options.addHighScore(2, 7000, Options.modeMaster);
		Game.pick(17);
		assertTrue(Game.waitState(111, 3000));
		assertTrue(Game.waitText("1.  7000 - Master|2.  ---|3.  ---|4.  ---|5.  ---", 2000));
		// Tapping the right end of the menu row switches to the classic table.
		Game.tap(GameCanvas2.screenWidth - 20, MenuList.menuY);
		assertTrue("classic tab", Game.waitText("1.  " + total + "|2.  ---|3.  ---|4.  ---|5.  ---", 2000));
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		assertEquals(17, GameMenu.currentMenu.current());
	}

	@Test
	public void c_gradeForKeepsFiveDescendingEntriesNewTiesBelow()
	{
		Options.reset(new byte[] { 1, 1, 5, 5, 16, 1, 1, 2 });
		// Traced: 100 ranks 0; 300 goes above it, 0; 200 ranks 1; a second 200 ties and goes
		// below, 2; 50 fills the fifth row, 4; another 50 ties the last row, goes below and falls
		// off, -1; 400 ranks 0 and pushes the 50 out.
		int[] ranks = { Options.addHighScore(3, 100, 0), Options.addHighScore(3, 300, 1), Options.addHighScore(3, 200, 2), Options.addHighScore(3, 200, 3),
				Options.addHighScore(3, 50, 1), Options.addHighScore(3, 50, 2), Options.addHighScore(3, 400, 3) };
		assertArrayEquals(new int[] { 0, 0, 1, 2, 4, -1, 0 }, ranks);
		assertArrayEquals(new int[] { 400, 300, 200, 200, 100 }, Options.values[3]);
		assertArrayEquals(new byte[] { 3, 1, 2, 3, 0 }, Options.kinds[3]);
		// Only table 3 was filled, so table 2 stays empty.
		assertEquals(Options.emptyValue, Options.values[2][0]);
	}
}
