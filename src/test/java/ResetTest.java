import static org.junit.Assert.*;

import org.junit.Test;

/** Options, Reset data: No keeps the progress; Yes clears it, stored too, and the menu drops Continue. */
public class ResetTest
{
	@Test
	public void resetDataAsksThenClearsTheSavedProgress()
	{
		Game.toMainMenu();
		// progress of a finished advanced game and a game in progress (minutes of play): unlocks, a record, a save, a flag
		Options.kinds[0][0] = Options.modeMaster;
		Options.values[2][0] = 900;
		Options.values[0][0] = 1;
		Options.kinds[1][0] = Options.modeNovice;
		Options.setFlag(7, 0, true);
		// Stores the seeded progress so the reset has stored data to clear.
		GameCanvas2.instance.saveData();
		Game.pick(3);
		Game.pick(20);
		assertTrue(Game.waitState(108, 3000));
		assertEquals("reset question", "121/123", Game.boxStates());
		// No keeps everything, and Continue is still offered.
		Game.back();
		assertTrue(Game.waitState(102, 3000));
		assertTrue("main menu with Continue", Game.offered(2));
		assertEquals(1, Options.values[0][0]);
		Game.pick(3);
		Game.pick(20);
		assertTrue(Game.waitState(108, 3000));
		Game.ok();
		// The notice only appears after Yes, so wait for it before reading the boxes.
		Game.until(() -> "102/-1".equals(Game.boxStates()), 1000);
		assertEquals("data reset notice", "102/-1", Game.boxStates());
		Game.ok();
		assertTrue(Game.waitState(102, 3000));
		assertFalse("no save", GameCanvas2.hasSaveGame());
		assertEquals("harder difficulties locked", Options.modeNovice, Options.kinds[0][0]);
		assertEquals("records empty", Options.emptyValue, Options.values[2][0]);
		assertFalse(Options.isSet(7, 0));
		// The stored record must match the cleared in-memory options.
		assertArrayEquals("stored", Options.save(), GameCanvas2.instance.readSaveData(0));
		Game.back();
		Game.waitMenu(1);
		assertFalse("no Continue", Game.offered(2));
	}
}
