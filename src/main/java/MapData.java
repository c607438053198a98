// Map loader state, room layout, and the level-file reader that drives GameCanvas2's map callbacks.
public final class MapData
{
	static byte mode;
	static byte subMode;
	static byte tileWidth;
	static byte tileHeight;
	static byte columns;
	static byte rows;
	static byte count;
	static byte[] tiles;
	static byte roomWidth;
	static byte roomHeight;
	static int roomX;
	static int roomY;
	static byte[] goalSpot = new byte[2];
	static byte[] spawnSpot = new byte[2];
	static byte[] markers = new byte[16];
	static int markerCount;
	static boolean hasHidden;
	static byte hiddenAction;
	static int hiddenLoreIndex;
	static int objectScoreTotal;

	private static byte[] data;
	private static int pos;
	private static int end;
	/**
	 * Values handed to applyMapCell through mapFields and read back there with readBits and
	 * readFlag.
	 */
	private static final int[] fields = new int[5];

	static void init()
	{
	}

	static void load()
	{
	}

	// Level file: LEVEL timeMs pressurePercent speedScale scoreMultiplier /
	// TILESET imageResId cellW cellH / GRID cols rows roomW roomH / per room: ROOM rx ry bonusMs [hiddenAction loreIndex]
	// followed by roomH rows of roomW characters (see the legend in level0.txt). Pass 4 = layout, pass 5 = rooms.
	static void loadSection(int resId)
	{
		GameCanvas2 c = GameCanvas2.instance;
		data = ResourcePack.readBytes(resId);
		mode = 5;
		tileWidth = tileHeight = 0;
		goalSpot[0] = spawnSpot[0] = -1;
		markerCount = objectScoreTotal = 0;
		ScoreTracker.gemsTotal = ScoreTracker.crystalsTotal = ScoreTracker.chestsTotal = ScoreTracker.totemsTotal = ScoreTracker.relicsTotal = 0;
		int percent = 0, sheet = 0, cw = 0, ch = 0, rw = 0, rh = 0;
		// Reads the whole file twice. Pass 4 takes the LEVEL, TILESET and GRID lines and marks
		// each room's grid cell; pass 5 builds each room's contents.
		for (subMode = 4; subMode <= 5; subMode++)
		{
			end = 0;
			while (nextLine())
			{
				// Lines are told apart by their first byte only: R is ROOM, then L and T, and any
				// other tag is taken as GRID.
				byte tag = data[pos];
				number(); // skips the tag word
				if (tag == 'R')
				{
					int rx = number(), ry = number(), bonus = number();
					// The room index counts across the grid row by row, e.g. rx 2 and ry 1 with 4
					// columns gives 6.
					int room = toIndex(rx, ry, columns);
					if (subMode == 4)
					{
						c.writeCell(rx, ry, 1);
					}
					else
					{
						roomX = rx;
						roomY = ry;
						// The hidden action and lore index are optional, and hasHidden records
						// whether they were there.
						if (hasHidden = more())
						{
							hiddenAction = (byte) number();
							hiddenLoreIndex = number();
						}
						// Every room reuses the tileset and cell size from the TILESET line and
						// the room size from GRID, so those lines must come before the rooms.
						c.setTileset(0, sheet, cw, ch);
						c.setLayerSize(rw, rh);
						WorldMap.roomTimeBonus[room] = bonus;
					}
					// sweep 0 writes the tiles, sweep 1 places everything else
					int first = end;
					// Pass 4 runs only sweep 1, which reacts to '*' and '@' alone. Each sweep
					// restarts at the end of the ROOM line.
					for (int sweep = subMode == 4 ? 1 : 0; sweep < 2; sweep++)
					{
						end = first;
						for (int y = 0; y < rh; y++)
						{
							// a row is the next line as it stands: its blanks are empty cells
							pos = ++end;
							while (end < data.length && data[end] != '\n')
							{
								end++;
							}
							// Each row must hold at least rw characters, since x indexes from the
							// row start.
							for (int x = 0; x < rw; x++)
							{
								int v = data[pos + x];
								// Tile index from the legend: space 0, '.' 1, ',' 2, ':' 3, '#' 4
								// and '~' 5. Other characters give -1 and are written as tile 1.
								int t = " .,:#~".indexOf(v);
								// Centre of the cell in pixels, e.g. x 2 with cw 16 gives 40.
								int px = x * cw + (cw >> 1), py = y * ch + (ch >> 1);
								if (subMode == 4)
								{
									if (v == '*' || v == '@')
									{
										// In pass 4 the grid position rx, ry is passed instead of
										// pixels.
										fire(v == '*' ? 5 : 9, rx, ry, v == '*' ? 0 : 1, 0, 0, 0);
									}
								}
								else if (sweep == 0)
								{
									c.writeCell(x, y, t < 0 ? 1 : t);
								}
								else if (t >= 4)
								{
									// '#' and '~' also place type 0 with a second field of 1.
									fire(0, px, py, 0, 1, 0, 0);
								}
								else if (v >= 'a' && v <= 'u')
								{
									// 'a' to 'u' pick kinds 0 to 20.
									fire(3, px, py, v - 'a', 0, 0, 0);
								}
								else if (v >= 'A' && v <= 'T')
								{
									// 'A' to 'T' pass 0 to 19, followed by the fixed values 7, 1
									// and 1.
									fire(7, px, py, v - 'A', 7, 1, 1);
								}
								else if (v == '*' || v == '@')
								{
									fire(v == '*' ? 5 : 9, px, py, v == '*' ? 0 : 1, 0, 0, 0);
								}
								else if (v == '?')
								{
									fire(6, px, py, 0, 0, 0, 0);
								}
								else if (v == '+')
								{
									// '+' records the room's bonus cell as a world cell index.
									WorldMap.roomBonusCells[room] = toWorldIndex((byte) x, (byte) y, rx, ry);
								}
							}
						}
					}
				}
				else if (subMode == 4)
				{
					int a = number(), b = number(), d = number();
					if (tag == 'L')
					{
						ScoreTracker.totalTicks = a;
						percent = b;
						WorldMap.speedScale = d;
						// LEVEL has a fourth number, and GRID also reads a fourth one, the room
						// height.
						Stage.scoreMultiplier = number();
					}
					else if (tag == 'T')
					{
						sheet = a;
						cw = b;
						ch = d;
					}
					else
					{
						rw = d;
						rh = number();
						// The layer is first sized to the room grid with 1x1 cells, so pass 4 can
						// mark rooms in it.
						c.setTileset(0, 0, 1, 1);
						c.setLayerSize(a, b);
					}
				}
			}
		}
		// E.g. objects worth 5000 in total with 40 percent give a limit of 2000.
		ScoreTracker.pressureLimit = objectScoreTotal * percent / 100;
		WorldMap.currentRegion = spawnSpot[0];
		// covered cells keep the origin of their object for WorldMap.originOf
		for (int i = 0; i < WorldMap.cellCount; i++)
		{
			if (WorldMap.cellStates[i] == -2)
			{
				// objectSizes holds width then height for each type, starting at 2 * type.
				int k = WorldMap.objectTypes[i] << 1;
				for (int y = 0; y < Constants.objectSizes[k + 1]; y++)
				{
					for (int x = 0; x < Constants.objectSizes[k]; x++)
					{
						int cell = i + x + y * WorldMap.columns;
						if (WorldMap.cellStates[cell] == -3 && WorldMap.objectData[cell] == 0)
						{
							// Stored as -1 - origin, so origin 0 gives -1 and 0 stays free to mean
							// unset.
							WorldMap.objectData[cell] = (short) (-1 - i);
						}
					}
				}
			}
		}
		// Drops the file bytes once loading is done.
		data = null;
	}

	private static void fire(int type, int px, int py, int a, int b, int c, int d)
	{
		fields[0] = a;
		fields[1] = b;
		fields[2] = c;
		fields[3] = d;
		GameCanvas2.instance.mapFields = fields;
		GameCanvas2.instance.mapFieldPos = 0;
		GameCanvas2.instance.applyMapCell(type, px, py);
	}

	// moves to the next line that is neither blank nor a ';' comment; false at the end of the data
	private static boolean nextLine()
	{
		pos = end;
		// Skips whitespace and whole ';' comment lines; end then stops at the line's newline.
		while (pos < data.length && (data[pos] <= ' ' || data[pos] == ';'))
		{
			if (data[pos] == ';')
			{
				while (pos < data.length && data[pos] != '\n')
				{
					pos++;
				}
			}
			else
			{
				pos++;
			}
		}
		end = pos;
		while (end < data.length && data[end] != '\n')
		{
			end++;
		}
		return pos < data.length;
	}

	private static boolean more()
	{
		while (pos < end && data[pos] <= ' ')
		{
			pos++;
		}
		// Skips blanks and tells whether the line holds another token.
		return pos < end;
	}

	private static int number()
	{
		more();
		int n = 0;
		while (pos < end && data[pos] > ' ')
		{
			// Reads digits only, with no sign, e.g. "250" gives 250; any other non-blank character
			// is still folded into the value.
			n = n * 10 + data[pos++] - '0';
		}
		return n;
	}

	static int toIndex(int x, int y, int width)
	{
		return x + y * width;
	}

	static int toWorldIndex(byte x, byte y, int roomX, int roomY)
	{
		// The world column is roomX * roomWidth + x and the world row is roomY * roomHeight + y.
		return (roomY * roomHeight + y) * WorldMap.columns + roomX * roomWidth + x;
	}

	static int toCell(int px, int size)
	{
		return px / size;
	}

	static SpriteGrid getCamera()
	{
		return World.grid;
	}
}
