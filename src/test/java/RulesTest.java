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
		Play.start(false);
		assertEquals(Options.typeA, GameFlow.mode);
		Play.assertLoaded();
		assertEquals(25, WorldMap.actions[Play.cell(35, 8)]);
		assertTrue("first-room tip 167", Play.until(() -> Dialog.active, 2000));
		Play.closeDialogs();
		assertTrue(WorldMap.firstNoteShown && Options.isSet(4, 12));
		assertEquals(180000 + WorldMap.roomData[0], ScoreTracker.totalTicks);
		assertTrue(Play.until(() -> MapCursor.state == 0, 2000));
	}

	@Test
	public void b_heatComesOnlyFromPickupsAndADrainedComboPaysOut()
	{
		assertEquals(0, ScoreTracker.heatPercent());
		Play.take(3, 5);
		Play.closeDialogs();
		assertEquals(128 * 128 / 6400, ScoreTracker.heatPercent());
		assertEquals(6400, ScoreTracker.heat);
		assertEquals(1, ScoreTracker.comboLevel());
		assertTrue("drained in 4 s, pays combo x1", Play.until(() -> ScoreTracker.heat == 12800, 6000));
		assertEquals(0, ScoreTracker.comboScore);
	}

	@Test
	public void c_aRockAtMarginMinus3BlocksAndTheAttackRestsTheForce()
	{
		Play.put(3, 6);
		assertTrue(Play.hold(0, 40, () -> WorldMap.warnedA || Play.y() >= 112, 2000));
		assertTrue("blocked: tip 163", WorldMap.warnedA && Play.y() < 112);
		Play.closeDialogs();
		Play.put(2, 7);
		ScoreTracker.adjustPressure(3000);
		for (int i = 0; i < 3 && !ScoreTracker.heatWarned; i++)
			ScoreTracker.addHeat(6400); // 50 pickups by play
		assertTrue("fury tip 168", Play.until(() -> Dialog.active, 1000));
		Play.closeDialogs();
		int p = ScoreTracker.pressure;
		Game.ok();
		assertTrue(Play.until(() -> MapCursor.state == 2, 2000));
		assertTrue("rest", Play.until(() -> MapCursor.state == 4, 3000));
		assertTrue(ScoreTracker.pressure < p);
		assertEquals("no blast", 0, WorldMap.objectStates[Play.cell(3, 7)]);
		assertTrue(Play.until(() -> MapCursor.state == 0, 2000));
	}
}
