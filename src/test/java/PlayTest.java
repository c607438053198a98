/*
 * Plays levels 0 and 1 of normal mode on one game, with methods run in name order because each
 * starts where the one before left the force, map and counters: the rock c_ finds unbroken is the
 * one g_ blasts, and j_ relies on the pressure built before it. Instead of walking or playing for
 * minutes, the tests move the force with Game.put and set counters directly, then check what the
 * game thread does with them.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Normal mode, levels 0 and 1: load, steer, block, destroy, collect, switch, attack, dialogs, win. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	@Test
	public void a_levelLoadsWithItsCountsAndTheStartForceRunsToPlay()
	{
		Game.toMainMenu();
		// Runs before the new game, so the patched level is read and the pack restored before
		// level 0 really loads.
		rowsKeepTheirBlanks();
		Game.pick(1);
		Game.pick(12);
		assertTrue(Game.okTo(103));
		Game.assertLoaded();
		// The pressure limit is half the score total of the level's objects.
		assertEquals(MapData.objectScoreTotal / 2, ScoreTracker.pressureLimit);
		assertTrue("tutorial", Game.until(() -> Dialog.active, 2000));
		Game.closeDialogs();
		assertTrue("start force: beginMove", Game.until(() -> MapCursor.state == 0, 2000));
	}

	/** Level 0 read with a room row that begins with blanks and a row of blanks: both are empty cells, in place. */
	private static void rowsKeepTheirBlanks()
	{
		byte[] level = ResourcePack.readBytes(LevelData.levelSections[0]), pack = (byte[]) Game.field(ResourcePack.class, "packData", null);
		String text = new String(level, java.nio.charset.StandardCharsets.ISO_8859_1);
		// ISO-8859-1 maps each byte to one char, so string indexes are byte offsets in the pack;
		// row is where that level row begins.
		int at = new String(pack, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf(text), row = at + text.indexOf("#..............c....\n");
		try
		{
			pack[row] = ' ';
			// That row is 20 characters plus the newline, so row+21 to row+41 is the whole next
			// row, which becomes blanks.
			java.util.Arrays.fill(pack, row + 21, row + 41, (byte) ' ');
			WorldMap.reset();
			MapData.loadSection(LevelData.levelSections[0]);
			assertEquals(0, WorldMap.tiles[Game.cell(0, 6)]);
			// With '#' at column 0, 14 dots and then 'c', the object sits at column 15, so the
			// blank that replaces '#' must not shift the row.
			assertEquals("the object after the blank", 2, WorldMap.objectTypes[Game.cell(15, 6)]);
			assertEquals(0, WorldMap.tiles[Game.cell(5, 7)]);
			assertEquals("the next row", 4, WorldMap.tiles[Game.cell(0, 8)]);
			assertEquals("the next room", 4, WorldMap.tiles[Game.cell(25, 0)]);
		}
		finally
		{
			// The original bytes go back even when an assert fails, since later loads read this
			// same pack.
			System.arraycopy(level, 0, pack, at, level.length);
		}
	}

	@Test
	public void b_touchSteersTheForceAndTheWallStopsIt()
	{
		int x = Game.x(), y = Game.y(), t = ScoreTracker.remainingTime();
		// A finger 60 px right of the force must move it more than 20 px right within 2 s, with no
		// vertical drift.
		assertTrue("a touch right of the force", Game.hold(60, 0, () -> Game.x() > x + 20, 2000));
		assertEquals(y, Game.y());
		assertTrue("time runs down", ScoreTracker.remainingTime() < t);
		assertFalse("the wall above", Game.hold(0, -30, () -> Game.y() < 16, 800));
	}

	@Test
	public void c_anObjectTooStrongBlocksAndItsTipShowsOnce()
	{
		Game.put(3, 6);
		// Touching below the force at (3,6) pushes it toward the rock at (3,7); the tip's having
		// been shown is kept as option flag 4,10.
		assertTrue("tip 163, saved", Game.hold(0, 40, () -> Options.isSet(4, 10), 2000));
		Game.closeDialogs();
		assertFalse("no 2nd tip, still above the rock", Game.hold(0, 40, () -> Dialog.active || Game.y() >= 112, 1000));
		assertEquals("passive force vs rock", 0, WorldMap.objectStates[Game.cell(3, 7)]);
	}

	@Test
	public void d_thePassiveForceDestroysWeakObjectsInReach()
	{
		int target = Game.cell(7, 5), slot = WorldMap.cellStates[target], p = ScoreTracker.pressure, n = ScoreTracker.categoryCounts[0], score = ScoreTracker.score;
		Sprite before = World.grid.sprites[slot];
		// Standing at (6,5) puts (7,5) in reach but not (8,5); the wreck adds 256 to pressure and
		// 4096 to both the count and the score.
		Game.put(6, 5);
		assertTrue("the sprite changes", Game.until(() -> World.grid.sprites[slot] != before, 1000));
		assertEquals(2, WorldMap.objectStates[target]);
		assertEquals("wreck frame", 1, WorldMap.objectData[target]);
		assertEquals(p + 256, ScoreTracker.pressure);
		assertEquals(n + 4096, ScoreTracker.categoryCounts[0]);
		assertEquals("combo", score + 4096, ScoreTracker.score);
		assertEquals("out of reach", 0, WorldMap.objectStates[Game.cell(8, 5)]);
	}

	@Test
	public void e_anItemIsTakenOnTheCursorCell()
	{
		int item = Game.cell(3, 5), slot = WorldMap.cellStates[item], p = ScoreTracker.pressure;
		Game.take(3, 5);
		assertEquals(-5, WorldMap.cellStates[item]);
		assertNull("sprite unlinked", World.grid.sprites[slot]);
		assertEquals(1, ScoreTracker.gemsFound);
		// A taken item lowers pressure by 64, where a destroyed object raised it by 256.
		assertEquals(p - 64, ScoreTracker.pressure);
	}

	@Test
	public void f_anOrbSwitchesTheForceAfterItsAnimation()
	{
		switchAt(3, 10, 2); // ranks above: the new force's player on top
		assertEquals("combo +25600 reaches x2", 2, ScoreTracker.comboLevel());
	}

	private static void switchAt(int x, int y, int force)
	{
		int old = MapCursor.selected;
		Game.put(x, y);
		// State 3 lasts for the orb's animation, with the old force still selected; state 0 with
		// the new force follows.
		assertTrue(Game.until(() -> MapCursor.state == 3, 1000));
		assertEquals("old force until the animation ends", old, MapCursor.selected);
		assertTrue(Game.until(() -> MapCursor.state == 0 && MapCursor.selected == force, 2000));
		assertEquals("the new force shows", MenuData.enterLeaveAnims[force << 1], MenuData.frontAnim.index);
	}

	@Test
	public void g_theAttackChargesReleasesAndReturnsToPlay()
	{
		Game.put(2, 7);
		Game.ok();
		// Before the fury bar is full, OK must leave the cursor in state 0.
		assertFalse("fury bar not full", Game.until(() -> MapCursor.state != 0, 500));
		for (int i = 0; i < 3 && !ScoreTracker.heatFull; i++)
			ScoreTracker.addHeat(6400); // 100 s of play
		assertTrue("fury tip", Game.until(() -> Dialog.active, 1000));
		Game.closeDialogs();
		Game.ok();
		assertTrue("charge", Game.until(() -> MapCursor.state == 1, 1000));
		assertTrue("release", Game.until(() -> MapCursor.state == 2, 2000));
		assertTrue(Game.until(() -> MapCursor.state == 0, 2000));
		assertEquals("the blast breaks the rock", 2, WorldMap.objectStates[Game.cell(3, 7)]);
		assertTrue("spent", ScoreTracker.heatRatio() < 8);
	}

	@Test
	public void h_anOrbOfALowerForceSwapsThePlayersAtTheEnd()
	{
		switchAt(33, 10, 1);
	}

	@Test
	public void i_aRelicShowsItsDialogAndDialogsPageQueueAndFreezePlay()
	{
		Game.take(38, 1);
		assertEquals(1, ScoreTracker.relicsFound);
		assertTrue("lore", Game.until(() -> Dialog.active, 1000));
		Game.closeDialogs();
		GameCanvas2 c = GameCanvas2.instance;
		Dialog.show(1, c.getText(149) + "\n" + c.getText(165)); // 5 lines: two pages
		Dialog.show(1, c.getText(164));
		// Used as a pause of up to 400 ms, past the 300 ms before a new box takes input.
		Game.waitState(0, 400); // a new box takes input after 300 ms
		int t = ScoreTracker.elapsedTicks, x = Game.x();
		for (int i = 0; i < 2; i++)
		{
			assertTrue("page 1, then page 2", Dialog.active);
			for (int k = 0; k < 2; k++) // a second tap at once does not turn the next page too
			{
				GameCanvas2.instance.pointerPressed(120, 150);
				Game.sleep(60);
				GameCanvas2.instance.pointerReleased(120, 150);
				Game.sleep(60);
			}
			Game.waitState(0, 400);
		}
		assertTrue("the queued text", Dialog.active);
		// Ticks and position are unchanged because an open dialog stops both the clock and
		// steering.
		assertEquals("no time under a dialog", t, ScoreTracker.elapsedTicks);
		assertEquals("no steering", x, Game.x());
		Game.tap(120, 150);
		assertFalse(Dialog.active);
	}

	@Test
	public void j_fullPressureWinsAndTheNextLevelLoads()
	{
		// Adds limit-1-pressure: with a limit of 500 and pressure 300 it adds 199, leaving 499,
		// one short of the win.
		ScoreTracker.adjustPressure(ScoreTracker.pressureLimit - 1 - ScoreTracker.pressure); // minutes of play
		Game.put(9, 5);
		assertTrue("grass at 8,5 fills it", Game.until(() -> GameFlow.outcome == 1, 1000));
		Game.okTo(109);
		assertTrue(Game.okTo(103));
		assertEquals(1, GameFlow.level);
		Game.assertLoaded();
		// The new level starts with pressure back at 0, while tooWeakNoteShown from level 0 stays
		// set.
		assertEquals(0, ScoreTracker.pressure);
		assertTrue("tips stay shown", WorldMap.tooWeakNoteShown);
		assertTrue(Game.until(() -> MapCursor.state == 0, 2000));
	}

	@Test
	public void k_gemsOpenTheChestTotemHoldsHourglassAddsTime()
	{
		int chest = Game.cell(28, 10), slot = WorldMap.cellStates[chest];
		Sprite locked = World.grid.sprites[slot];
		Game.put(28, 10);
		// The chest keeps action 12 while its room still has gems, and turns to 9 with a new
		// sprite once the last one is taken.
		assertFalse("a locked chest stays", Game.until(() -> WorldMap.actions[chest] != 12, 500));
		Game.take(37, 7);
		Game.take(27, 8);
		assertEquals(12, WorldMap.actions[chest]);
		Game.take(33, 10);
		assertEquals("the room's last gem opens it", 9, WorldMap.actions[chest]);
		assertNotSame(locked, World.grid.sprites[slot]);
		Game.take(28, 10);
		assertEquals(1, ScoreTracker.chestsFound);
		int t = ScoreTracker.totalTicks;
		Game.take(30, 26);
		assertEquals("hourglass", t + 15000, ScoreTracker.totalTicks);
		int totem = Game.cell(6, 18);
		Game.put(6, 18);
		assertTrue(Game.until(() -> WorldMap.objectData[totem] < 1000, 1000));
		assertEquals("a totem takes a second", 15, WorldMap.actions[totem]);
		Game.take(6, 18);
		assertEquals(1, ScoreTracker.totemsFound);
		int tent = Game.cell(25, 24), p = ScoreTracker.pressure;
		Sprite s = World.grid.sprites[WorldMap.cellStates[tent]];
		Game.put(24, 24); // two of its four cells in reach
		assertTrue(Game.until(() -> World.grid.sprites[WorldMap.cellStates[tent]] != s, 1000));
		// Two of the tent's four cells are in reach, yet pressure rises by 1024 just once, not
		// once per cell.
		assertEquals("a 2x2 object breaks once", p + 1024, ScoreTracker.pressure);
		assertEquals(35, WorldMap.objectData[tent]);
	}
}
