// The cell grid of the loaded level, its per-room state, and the destruction of objects.
public final class WorldMap
{
	static short[] tiles;
	static byte[] actions;
	static short[] objectData;
	static byte[] objectTypes;
	static byte[] objectStates;
	static short[] cellStates;
	static boolean[] blocked;

	static byte[] gemCounts;
	static int[] lockedChestCells;
	static boolean[] roomVisited;
	static boolean[] roomHasHidden;
	static int[] roomTimeBonus;
	static int[] roomBonusCells;

	static int columns;
	static int rows;
	static int cellCount;
	static int cellWidth;
	static int cellHeight;
	static int halfCellWidth;
	static int halfCellHeight;
	static int halfCellWidthSq;
	static int halfCellHeightSq;
	static int mapPixelWidth;
	static int mapPixelHeight;
	static boolean loaded;
	static int objectCount;
	static int speedScale;
	static int breakTimer;
	static int currentRegion;
	static int prevRegion;
	static boolean goalNoteReady;

	static boolean blastNoteShown;
	static boolean orbNoteShown;
	static boolean relicNoteShown;
	static boolean lockedChestNoteShown;
	static boolean totemNoteShown;
	static boolean hourglassNoteShown;
	static boolean wellNoteShown;
	static boolean sparkNoteShown;
	static boolean roomTimeNoteShown;
	static boolean blastCostNoteShown;
	static boolean tooWeakNoteShown;
	static boolean canBreakNoteShown;

	static void reset()
	{
		loaded = false;
		// Also zeroes the regions and nulls the cell arrays, so nothing from the previous level
		// stays reachable.
		cellWidth = cellHeight = currentRegion = prevRegion = 0;
		tiles = objectData = cellStates = null;
		actions = objectTypes = objectStates = null;
		blocked = null;
	}

	static int cellIndex(int x, int y)
	{
		// Converts a pixel to a row-major cell. Example: 16 px cells and 20 columns map (40, 35)
		// to row 2, column 2, which is cell 42.
		return y / cellHeight * columns + x / cellWidth;
	}

	static int originOf(int cell)
	{
		// Extra cells of an object store -1 - origin in objectData, so a value of -43 leads to 42.
		// Empty cells (-2) and non-negative data are their own origin.
		return objectTypes[cell] != -2 && objectData[cell] < 0 ? -1 - objectData[cell] : cell;
	}

	static int screenX(int x)
	{
		// This inverts the origin World.draw sets, so the camera point maps to the view center.
		return x - Camera.lastX + GameFlow.centerX;
	}

	static int screenY(int y)
	{
		return y - Camera.lastY + GameFlow.centerY;
	}

	static void blastNearby(int amount, short x, short y, int radius)
	{
		// Every 500 of amount adds 1 to the bonus: 1250 gives 2.
		blast(amount / 500, x, y, radius);
	}

	static void breakNearby(int elapsed, short x, short y, int radius)
	{
		// Blasts with no bonus.
		blast(0, x, y, radius);
	}

	// destroys the intact objects within r pixels of (x, y) whose resistance the selected force, plus bonus, beats
	private static void blast(int bonus, int x, int y, int r)
	{
		int f = MapCursor.selected;
		// Only cells overlapping the square of side 2r around the point are scanned, clamped to
		// the map.
		for (int cy = Math.max(0, (y - r) / cellHeight); cy <= Math.min(rows - 1, (y + r) / cellHeight); cy++)
		{
			for (int cx = Math.max(0, (x - r) / cellWidth); cx <= Math.min(columns - 1, (x + r) / cellWidth); cx++)
			{
				int c = cy * columns + cx;
				int k = objectTypes[c];
				int o = originOf(c);
				// This is the distance from the point to the cell's nearest pixel, 0 if inside.
				// Example: a cell spanning 48..63 gives dx 8 for x 40 and dx 7 for x 70.
				int dx = Math.max(0, Math.max(cx * cellWidth - x, x - cx * cellWidth - cellWidth + 1));
				int dy = Math.max(0, Math.max(cy * cellHeight - y, y - cy * cellHeight - cellHeight + 1));
				// State 2 is set on the origin, so a multi-cell object is destroyed only once. The
				// force's level, relation bonus and table entry, plus bonus, must reach the
				// object's resistance.
				if (k != -2 && objectStates[o] != 2 && dx * dx + dy * dy <= r * r
						&& ScoreTracker.categoryLevels[f] + Constants.forceBonus[Constants.forceRelations[(k << 2) + f]]
						+ Constants.forceTable[f][Constants.typeIndex[k]] - Constants.objectResistance[k] + bonus >= 0)
				{
					int s = Constants.objectScores[k];
					objectStates[o] = 2;
					// Advances to the next objectBank entry, which objectDestroyed then draws in
					// place of the intact object.
					objectData[o]++;
					ScoreTracker.adjustPressure(s);
					// The object's score feeds pressure as is, but combo and category count at 16
					// times the score.
					ScoreTracker.addCombo(s << 4);
					ScoreTracker.addCategoryCount(f, s << 4);
					World.objectDestroyed(o);
				}
			}
		}
	}
}
