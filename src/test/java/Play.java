import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

/** Helpers of PlayTest and RulesTest: start a level by the menus, wait, touch, place the force, check a load. */
final class Play
{
	/** New game: normal mode (a step right in the mode menu) or advanced, Low; then OK on every box until play. */
	static void start(boolean normal)
	{
		Game.toMainMenu();
		Game.ok();
		assertTrue(until(() -> GameMenu.currentMenu.current() == 11, 3000));
		if (normal)
		{
			Game.tap(GameCanvas2.screenWidth - 20, GameMenu.menuY);
			assertTrue(until(() -> GameMenu.currentMenu.current() == 12, 3000));
		}
		toPlay();
	}

	static void toPlay()
	{
		for (int i = 0; i < 12 && !Game.waitState(103, 1500); i++)
			Game.ok();
		assertEquals(103, GameCanvas2.gameState);
	}

	static boolean until(BooleanSupplier c, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end)
			Game.sleep(10);
		return c.getAsBoolean();
	}

	static int x()
	{
		return MapCursor.worldX >> 6;
	}

	static int y()
	{
		return MapCursor.worldY >> 6;
	}

	static int cell(int cx, int cy)
	{
		return cy * WorldMap.columns + cx;
	}

	/** Puts the force on a cell's centre (walking there takes long); the game thread may overwrite a write. */
	static void put(int cx, int cy)
	{
		for (int i = 0; i < 3; i++)
		{
			MapCursor.worldX = cx * 16 + 8 << 6;
			MapCursor.worldY = cy * 16 + 8 << 6;
			if (until(() -> x() / 16 == cx && y() / 16 == cy, 100))
				return;
		}
	}

	static void take(int cx, int cy)
	{
		int c = cell(cx, cy);
		put(cx, cy);
		assertTrue("item taken at " + cx + "," + cy, until(() -> WorldMap.actions[c] == -2, 1500));
	}

	/** Holds a finger (dx, dy) off the force as seen (view below the top bar, camera centred) until c or ms. */
	static boolean hold(int dx, int dy, BooleanSupplier c, long ms)
	{
		int px = x() - Camera.lastX + GameFlow.centerX + dx, py = y() - Camera.lastY + GameFlow.centerY + GameFlow.topBarHeight + dy;
		GameCanvas2.instance.pointerPressed(px, py);
		boolean r = until(c, ms);
		GameCanvas2.instance.pointerReleased(px, py);
		return r;
	}

	static void closeDialogs()
	{
		for (int i = 0; i < 10 && Dialog.active; i++)
			Game.ok();
		assertFalse(Dialog.active);
	}

	/** Every object and item has a sprite slot; the load counters match the cells. */
	static void assertLoaded()
	{
		int n = 0;
		int[] k = new int[6];
		for (int i = 0; i < WorldMap.cellCount; i++)
		{
			int a = WorldMap.actions[i], s = WorldMap.cellStates[i];
			if (WorldMap.objectTypes[i] != -2 && WorldMap.cellOf(i) != i)
				assertEquals("covered cell " + i, -3, s);
			else if (WorldMap.objectTypes[i] != -2 || a >= 0 && a < 25)
			{
				assertTrue("sprite of cell " + i, s >= 0 && World.grid.sprites[s] != null);
				n++;
				if (a >= 0)
					k[a < 20 ? TurnExecutor.categories[a] : 5]++;
				if (a >= 0 && a < 20)
					assertSame(TurnExecutor.getTile((short) a), World.grid.sprites[s]);
			}
		}
		assertEquals(WorldMap.objectCount, n);
		assertArrayEquals(new int[] { k[1], k[2], k[3], k[4], k[5] }, new int[] { ScoreTracker.pendingB, ScoreTracker.pendingD,
				ScoreTracker.pendingF, ScoreTracker.pendingH, ScoreTracker.pausedFlag });
	}
}
