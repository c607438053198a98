/*
 * Plays challenge mode A, level 0 in one game across three name-ordered tests, each continuing
 * from where the last one stopped: the level loads and its first room adds time, then heat and the
 * combo payout, then a blocked rock and the resting attack.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Challenge mode A, level 0: room time, heat from pickups only, the resting attack; combo payout. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest
{
	@Test
	public void a_hardLevelLoadsAndItsFirstRoomAddsTime()
	{
		Game.toMainMenu();
		Game.pick(1);
		Game.pick(11);
		assertTrue(Game.okTo(103));
		assertEquals(Options.modeNovice, GameFlow.mode);
		Game.assertLoaded();
		assertEquals(25, WorldMap.actions[Game.cell(35, 8)]);
		assertTrue("first-room tip 167", Game.until(() -> Dialog.active, 2000));
		Game.closeDialogs();
		assertTrue(WorldMap.roomTimeNoteShown && Options.isSet(4, 12));
		// The total time is the base 180000 plus the first room's bonus.
		assertEquals(180000 + WorldMap.roomTimeBonus[0], ScoreTracker.totalTicks);
		assertTrue(Game.until(() -> MapCursor.state == 0, 2000));
	}

	@Test
	public void b_heatComesOnlyFromPickupsAndADrainedComboPaysOut()
	{
		assertEquals(0, ScoreTracker.heatRatio());
		Game.take(3, 5);
		Game.closeDialogs();
		// One pickup gives a heat ratio of 128 * 128 / 6400 = 2 and 6400 points.
		assertEquals(128 * 128 / 6400, ScoreTracker.heatRatio());
		assertEquals(6400, ScoreTracker.score);
		assertEquals(1, ScoreTracker.comboLevel());
		// When the combo drains, score doubles from 6400 to 12800 and comboScore returns to 0.
		assertTrue("drained in 4 s, pays combo x1", Game.until(() -> ScoreTracker.score == 12800, 6000));
		assertEquals(0, ScoreTracker.comboScore);
	}

	@Test
	public void c_aRockAtMarginMinus3BlocksAndTheAttackRestsTheForce()
	{
		Game.put(3, 6);
		// Holds the stick down until the tip shows or the cursor passes y 112; the next line
		// requires the tip and no pass.
		assertTrue(Game.hold(0, 40, () -> WorldMap.tooWeakNoteShown || Game.y() >= 112, 2000));
		assertTrue("blocked: tip 163", WorldMap.tooWeakNoteShown && Game.y() < 112);
		Game.closeDialogs();
		Game.put(2, 7);
		ScoreTracker.adjustPressure(3000);
		// Adds heat at most three times, stopping as soon as heat is full.
		for (int i = 0; i < 3 && !ScoreTracker.heatFull; i++)
			ScoreTracker.addHeat(6400); // 50 pickups by play
		assertTrue("fury tip 168", Game.until(() -> Dialog.active, 1000));
		Game.closeDialogs();
		// Pressure before the attack, which must be lower after the rest.
		int p = ScoreTracker.pressure;
		Game.ok();
		assertTrue(Game.until(() -> MapCursor.state == 2, 2000));
		assertTrue("rest", Game.until(() -> MapCursor.state == 4, 3000));
		assertTrue(ScoreTracker.pressure < p);
		assertEquals("no blast", 0, WorldMap.objectStates[Game.cell(3, 7)]);
		assertTrue(Game.until(() -> MapCursor.state == 0, 2000));
	}
}
