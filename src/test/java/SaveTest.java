/*
 * Checks persistence in the TWENTY12 record store, where record 1 holds the Options bytes. A run's
 * language and new game survive a restart. Five corrupt records each give notice 258 and defaults
 * that are then stored, and a deleted record gives notice 260. restart simulates a new run in the
 * same JVM; the tests run in name order, and b and c start from the record that a wrote.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest
{
	static byte[] record() throws Exception
	{
		// With false the store must already exist; the game writes it before this is called.
		RecordStore rs = RecordStore.openRecordStore("TWENTY12", false);
		byte[] r = rs.getRecord(1);
		rs.closeRecordStore();
		return r;
	}

	/** Next run: the loop ends (exit event 3), memory forgets the data, a new canvas boots on the RecordStore. */
	static void restart()
	{
		GameCanvas2.instance.handleEvent(3);
		Game.waitState(-1, 200);
		Options.reset(new byte[] { 1 });
		Display.getDisplay(GameCanvas2.midlet).setCurrent(new GameCanvas2(GameCanvas2.midlet));
		assertTrue("boot", Game.waitState(101, 5000));
	}

	@Test
	public void a_progressOfOneRunIsRestoredByTheNext() throws Exception
	{
		Game.start();
		assertTrue(Game.waitState(127, 20000));
		Game.pick(22);
		assertTrue(Game.waitState(115, 5000));
		// Text 73 in the language picked now, compared after the restart to show that the same
		// language loads.
		String question = GameCanvas2.instance.getText(73);
		Game.back();
		assertTrue(Game.waitState(102, 5000));
		// without app properties: no demo items, no "more games", no cheats
		assertArrayEquals(new short[] { 1, 17, 3, 4, 5, 6 }, GameMenu.currentMenu.activeItems);
		assertFalse(GameCanvas2.demoEnabled || GameFlow.cheatsEnabled);
		Game.pick(1);
		Game.pick(12);
		// The record is read once the new game has started, so it holds that game.
		assertTrue("new game saved, level loads", Game.waitState(110, 5000));
		byte[] saved = record();
		restart();
		assertTrue("language restored: no language menu", Game.waitState(115, 10000));
		assertArrayEquals(saved, Options.save());
		assertEquals("Spanish texts", question, GameCanvas2.instance.getText(73));
		Game.back();
		assertTrue(Game.waitState(102, 5000));
		assertEquals("Continue offered", 2, GameMenu.currentMenu.current());
	}

	@Test
	public void b_corruptSaveShowsNoticeAndDefaults() throws Exception
	{
		byte[] good = record();
		// Five bad records: a copy of the good one with one byte changed, a short fixed array, and
		// three saves with a level past the last one, language 3 and a difficulty equal to
		// modeCount.
		byte[][] bad = { (byte[]) good.clone(), { 8, 1, 1, 5, 5, 16, 1, 1, 2 }, null, null, null };
		bad[0][2] = 2;
		// Restoring the good bytes before each change makes every saved record wrong in just one
		// field.
		Options.restore(good);
		Options.values[0][0] = LevelData.lastLevel + 1;
		bad[2] = Options.save();
		Options.restore(good);
		Options.values[5][0] = 3;
		bad[3] = Options.save();
		Options.restore(good);
		Options.kinds[1][0] = Options.modeCount;
		bad[4] = Options.save();
		for (int i = 0; i < bad.length; i++)
		{
			RecordStore rs = RecordStore.openRecordStore("TWENTY12", false);
			rs.setRecord(1, bad[i], 0, bad[i].length);
			rs.closeRecordStore();
			restart();
			assertTrue(Game.waitState(108, 10000));
			assertEquals("record " + i, GameCanvas2.instance.getText(258), Game.box("heading"));
			// Each bad record falls back to no level and no language.
			assertTrue(Options.values[0][0] == -1 && Options.values[5][0] == -1);
			// The defaults are written over the bad record before the next round overwrites it
			// again.
			assertArrayEquals("defaults saved", Options.save(), record());
		}
		Game.ok();
		assertTrue(Game.waitState(114, 3000));
	}

	@Test
	public void c_failedWriteShowsSaveFailedNotice() throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("TWENTY12", false);
		// With record 1 gone, the boot reaches notice 260 instead of 258; OK then leads to 114, as
		// in test b.
		rs.deleteRecord(1);
		rs.closeRecordStore();
		restart();
		assertTrue(Game.waitState(108, 10000));
		assertEquals(GameCanvas2.instance.getText(260), Game.box("heading"));
		Game.ok();
		assertTrue(Game.waitState(114, 3000));
	}
}
