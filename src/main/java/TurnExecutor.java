/**
 * Applies the effect of a triggered map cell, chosen by its code in WorldMap.actions. Codes 0 to 3
 * select a force, 4 to 19 give items, bonuses and hazards, and 20 to 24 collect relics. Codes 27
 * to 34 move to a neighbouring cell, and they and 25 reach the outcome check after the switch.
 * Collected cells pass through clearCell, which unlinks the cell's sprite from the SpriteGrid
 * lists, repaints its area when needed and marks the cell empty. loadStrings supplies the ticker
 * texts for codes 16 and 17, and itemSprite maps codes to sprites.
 */
public final class TurnExecutor
{
	/**
	 * Text keys for relic names, indexed by relic code minus 20: code 22 reads key 267.
	 */
	static final short relicNameKeys[] = 
	{
		268,
		266,
		267,
		265,
		264
	};

	/**
	 * Twenty entries for positions 0 to 19; only 16, 18 and 19 are nonzero, at 8, 2 and 5.
	 */
	static final byte actionMinLevels[] =
	{
		0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,8,0,2,5
	};

	static final byte actionTypes[] = 
	{
		Options.modeNovice,Options.modeNovice,Options.modeNovice,Options.modeNovice,Options.modeNovice,
		Options.modeExpert,Options.modeExpert,Options.modeExpert,Options.modeNovice,
		Options.modeExpert,Options.modeExpert,Options.modeExpert,Options.modeExpert,Options.modeExpert,Options.modeExpert,
		Options.modeExpert,Options.modeNovice,Options.modeNovice,Options.modeNovice,Options.modeNovice
	};

	/**
	 * Filled by loadStrings with the four force names, in the order of forceNameKeys.
	 */
	static String[] labels = new String[4];

	private static String blastText;
	private static String drainText;

	private static short[] forceNameKeys = 
	{
		53,
		52,
		51,
		54
	};

	/**
	 * Groups positions 0 to 19 into five values: 0 to 3 give 0, 4 to 7 give 1, 8 gives 2, 9 to 14
	 * give 3, 15 gives 4 and 16 to 19 give 0.
	 */
	static final short[] categories =
	{
		0,
		0,
		0,
		0,

		1,
		1,
		1,
		1,

		2,
		3,
		3,
		3,
		3,
		3,
		3,

		4,
		0,
		0,
		0,
		0
	};

	/**
	 * Chosen by how many relics are still missing: one missing reads key 139 and four read key
	 * 142.
	 */
	private static short[] missingRelicKeys = 
	{
		139,
		140,
		141,
		142
	};

	static void loadStrings()
	{
		for (int i = 0; i < labels.length; i++)
		{
			labels[i] = GameCanvas2.instance.getText(forceNameKeys[i]);
			blastText = GameCanvas2.instance.getText(63);
		}
		drainText = GameCanvas2.instance.getText(66);
	}

	/**
	 * source is a row-major cell index with WorldMap.columns cells per row, and dt is the elapsed
	 * time, used only by the totem countdown. Most codes return straight after their effect, and
	 * unknown codes return without doing anything.
	 */
	static void executeAction(short dt, short source)
	{
		switch (WorldMap.actions[source])
		{
			// Codes 0 to 3 select forces 2, 1, 0 and 3 in turn, each adding 100<<8 = 25600 to the
			// combo.
			case 0:
				ScoreTracker.addCombo(100 << 8);
				MapCursor.selectForce((short)2, true);
				clearCell(source);
				return;
			case 1:
				ScoreTracker.addCombo(100 << 8);
				MapCursor.selectForce((short)1, true);
				clearCell(source);
				return;
			case 2:
				ScoreTracker.addCombo(100 << 8);
				MapCursor.selectForce((short)0, true);
				clearCell(source);
				return;
			case 3:
				ScoreTracker.addCombo(100 << 8);
				MapCursor.selectForce((short)3, true);
				clearCell(source);
				return;

			// Plain gem: the combo rises by 25<<8 = 6400, pressure changes by -1<<6 = -64 and heat
			// rises by 2<<6 = 128.
			case 4:
				ScoreTracker.gemsFound++;
				ScoreTracker.addCombo(25 << 8);
				ScoreTracker.adjustPressure(-1 << 6);
				ScoreTracker.addHeat(2 << 6);
				clearCell(source);
				return;
			// Coloured gems: objectData holds an index into gemCounts and lockedChestCells. When
			// that count reaches zero, the cell at lockedChestCells[index] becomes chest code 9,
			// 10 or 11 to match gem code 5, 6 or 7, the screen shakes and a chest sprite is placed
			// there.
			case 5:
			case 6:
			case 7:
				ScoreTracker.gemsFound++;
				WorldMap.gemCounts[WorldMap.objectData[source]]--;

				if (WorldMap.gemCounts[WorldMap.objectData[source]] <= 0)
				{
					byte tile = 0;
					switch (WorldMap.actions[source])
					{
						case 5: tile = 9; break;
						case 6: tile = 10; break;
						case 7: tile = 11; break;
					}
                    GameFlow.setShake((short)300, (short)1);
					WorldMap.actions[WorldMap.lockedChestCells[WorldMap.objectData[source]]] = tile;

					// Pixel position is column times cellWidth and row times cellHeight: with 20
					// columns, cell 45 is column 5, row 2.
					World.grid.placeSprite(itemSprite(tile),
					(WorldMap.lockedChestCells[WorldMap.objectData[source]]%WorldMap.columns)*WorldMap.cellWidth, 
					(WorldMap.lockedChestCells[WorldMap.objectData[source]]/WorldMap.columns)*WorldMap.cellHeight,
					0, WorldMap.cellStates[WorldMap.lockedChestCells[WorldMap.objectData[source]]]);
				}

				ScoreTracker.addCombo(25 << 8);
				ScoreTracker.adjustPressure(-1 << 6);
				ScoreTracker.addHeat(2 << 6);
				clearCell(source);
				return;

			// Crystal: bigger rewards than a gem and a message of text 280 plus the found/total
			// counts. The message sits at centerX and (76*screenHeight)>>7, so a height of 320
			// gives 190.
			case 8:
			{
			    ScoreTracker.crystalsFound++;
				ScoreTracker.addCombo(125 << 8);
				ScoreTracker.adjustPressure(-2 << 6);
				ScoreTracker.addHeat(20 << 6);

				Hud.messages.show(GameCanvas2.instance.getText(280) + " " +
					HudText.formatCounts(GameCanvas2.instance.getText(242), ScoreTracker.crystalsFound, ScoreTracker.crystalsTotal), 
					GameCanvas2.centerX, 76*GameCanvas2.screenHeight>>7,
					0, 0, (byte)1, 0, 30*60, true);

				clearCell(source);
				return;
			}

			// Chests use the same rewards and message layout as crystals but count chestsFound.
			case 9:
			case 10:
			case 11:
			{
			    ScoreTracker.chestsFound++;
				ScoreTracker.addCombo(125 << 8);
				ScoreTracker.adjustPressure(-2 << 6);
				ScoreTracker.addHeat(20 << 6);

				Hud.messages.show(GameCanvas2.instance.getText(262) + " " +
					HudText.formatCounts(GameCanvas2.instance.getText(242), ScoreTracker.chestsFound, ScoreTracker.chestsTotal), 
					GameCanvas2.centerX, 76*GameCanvas2.screenHeight>>7,
					0, 0, (byte)1, 0, 30*60, true);

				clearCell(source);
				return;
			}

			// Codes 12 to 14 leave the cell in place. They only report, through text 162, the
			// gemCounts value at the cell's objectData index, naming the gem by key 277, 278 or
			// 279.
			case 12:
			case 13:
			case 14:
			{
				int id = 0;

				if (WorldMap.actions[source] == 12)
					id = 277;
				else if (WorldMap.actions[source] == 13)
					id = 278;
				else
					id = 279;

				StringBuffer buf = new StringBuffer(GameCanvas2.instance.getText(162));
				WrappedText.replaceAll(buf, "{SMALL_GEM}", GameCanvas2.instance.getText(id));
				WrappedText.replaceAll(buf, "{NUMBER}", String.valueOf(WorldMap.gemCounts[WorldMap.objectData[source]]));
				Hud.messages.show(buf.toString(), GameCanvas2.centerX, 76*GameCanvas2.screenHeight>>7,
					0, 0, (byte)1, 0, 30*60, true);

				return;
			}

			// Totem: objectData is a countdown reduced by dt on each call, and each call pushes
			// the cursor by offset from the cell centre.
			case 15:
			{
				short cursorX = MapCursor.getMapX(),
					cursorY = MapCursor.getMapY();

				int	cen = WorldMap.columns;

				short cellCenterX = (short)(((source%cen)*WorldMap.cellWidth) + WorldMap.halfCellWidth),
					cellCenterY = (short)(((source/cen)*WorldMap.cellHeight) + WorldMap.halfCellHeight);

				short offsetX = (short)(cursorX-cellCenterX), offsetY = (short)(cursorY-cellCenterY);

				// weight = (half - offset)^2 * 64 / half^2, and push = ±50 * weight / 64, with the
				// sign following the offset. With halfCellWidth 16 and offsetX 4: 144*64/256 = 36,
				// and 50*36>>6 gives pushX 28.
				int weightX = ((WorldMap.halfCellWidth-offsetX)*(WorldMap.halfCellWidth-offsetX)<<6)/WorldMap.halfCellWidthSq,
					weightY = ((WorldMap.halfCellHeight-offsetY)*(WorldMap.halfCellHeight-offsetY)<<6)/WorldMap.halfCellHeightSq;
				
				int pushX = ((offsetX > 0 ? 50 : -50)*weightX)>>6,
					pushY = ((offsetY > 0 ? 50 : -50)*weightY)>>6;

				// Each call registers the cell in the sprite pool and adds a point at the cursor
				// to trail 3.
				World.pool.add(source, cursorX, cursorY);
				World.trails[3].push(source, cursorX, cursorY);

				WorldMap.objectData[source] -= dt;
				// When the countdown runs out the totem is collected: the push is applied eight
				// times stronger, cursor motion is stepped once, and the rewards and message match
				// a chest.
				if (WorldMap.objectData[source] <= 0)
				{
					ScoreTracker.totemsFound++;

					MapCursor.applyPush(dt, pushX<<3, pushY<<3);
					MapCursor.stepMotion(dt);

					ScoreTracker.addCombo(125 << 8);
					ScoreTracker.adjustPressure(-2 << 6);
					ScoreTracker.addHeat(20 << 6);

					Hud.messages.show(GameCanvas2.instance.getText(263) + " " +
						HudText.formatCounts(GameCanvas2.instance.getText(242), ScoreTracker.totemsFound, ScoreTracker.totemsTotal), 
						GameCanvas2.centerX, 76*GameCanvas2.screenHeight>>7,
						0, 0, (byte)1, 0, 30*60, true);

					clearCell(source);
					return;
				}
				MapCursor.applyPush(dt, pushX, pushY);
				return;
			}

			// Drain: starts the ticker and spawns effect 3 at the cursor with slots [counter, -1,
			// -1]. World.counter is then advanced so the next effect gets a new value.
			case 16:
			{
				Ticker.start(drainText);

				World.slots[0] = World.counter;
				World.slots[1] = -1;
				World.slots[2] = -1;
				World.effects.add(MenuData.spriteFrame, 3, 0, MapCursor.getMapX(), MapCursor.getMapY(),
					2, World.slots);

				World.counter++;

				// The combo is +32000 in hard mode and -32000 otherwise, doubled when pressure is
				// full. Pressure is released by -18 only when it is not full, and the selected
				// force's category count drops by the last category threshold.
				int points = GameFlow.isHardMode() ? 32000 : -32000;
				if (ScoreTracker.isPressureFull()) points <<= 1;
				ScoreTracker.addCombo(points);

				if (!ScoreTracker.isPressureFull())
					ScoreTracker.releasePressure(-3*6);

				ScoreTracker.addCategoryCount(MapCursor.selected, -ScoreTracker.categoryThresholds[ScoreTracker.categoryThresholds.length - 1]);
				clearCell(source);

				return;
			}

			// Blast: the ticker starts, setShake gets 425 and 3, and the combo is -32000 in hard
			// mode and +32000 otherwise. blastNearby then runs at the cursor with 1500 and 40.
			case 17:
			{
				Ticker.start(blastText);

				GameFlow.setShake((short)(500-75), (short)3);
				int points = GameFlow.isHardMode() ? -32000 : 32000;
				ScoreTracker.addCombo(points);
				WorldMap.blastNearby(1500, MapCursor.getMapX(), MapCursor.getMapY(), 40);
		
				clearCell(source);
				return;
			}

			case 18:
				Hud.dismiss();
				ScoreTracker.addCombo(100 << 8);
				// 25 * 60 * 10 adds 15000 to totalTicks.
				ScoreTracker.totalTicks += 25 * 60 * 10;
				clearCell(source);
				return;
			case 19:
				ScoreTracker.addCombo(100 << 8);
				// Heat uses <<8 here, giving 2048, where the other codes shift by 6.
				ScoreTracker.addHeat(8 << 8);
				clearCell(source);
				return;

			// Relic: the combo rises by 128768 and the code is stored in relicKinds at index
			// relicsFound before the increment, so relicKinds needs room for it. The dialog's
			// header and lore come from Constants tables indexed by level and the cell's
			// objectData.
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				ScoreTracker.addCombo(128768);
				ScoreTracker.relicKinds[ScoreTracker.relicsFound] = WorldMap.actions[source];
				ScoreTracker.relicsFound++;

				String lore = GameCanvas2.instance.getText(Constants.loreIds[GameFlow.level][WorldMap.objectData[source]]);

				StringBuffer buf = new StringBuffer(GameCanvas2.instance.getText(161));
				WrappedText.replaceAll(buf, "{FOUND}", String.valueOf(ScoreTracker.relicsFound));
				WrappedText.replaceAll(buf, "{TOTAL}", String.valueOf(ScoreTracker.relicsTotal));
				WrappedText.replaceAll(buf, "{LORE}", lore);

				Dialog.show(Constants.loreHeaders[GameFlow.level][WorldMap.objectData[source]], buf.toString());
				clearCell(source);
				// Room index = column / roomWidth + (row / roomHeight) * MapData.columns, since
				// multiplying and dividing by the cell size cancels. With 20 columns, roomWidth
				// 10, roomHeight 8 and 2 room columns, cell 245 is column 5, row 12, which gives
				// room 0 + 1*2 = 2.
				WorldMap.roomHasHidden[(byte)((byte)((source%WorldMap.columns)*WorldMap.cellWidth/WorldMap.cellWidth/MapData.roomWidth) + 
					(byte)((source/WorldMap.columns)*WorldMap.cellHeight/WorldMap.cellHeight/MapData.roomHeight)*MapData.columns)] = false;
				return;

			// Code 25 has no effect of its own and goes straight to the outcome check.
			case 25:
				break;

			// arrow cells pass the action on to a neighbouring cell
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
				// 27 moves right, 28 left, 29 down a row, 30 up a row, and 31 to 34 move
				// diagonally: with 20 columns, code 31 at cell 45 gives 66. The outcome check
				// below uses the new source.
				switch (WorldMap.actions[source])
				{
					case 27: source++; break;
					case 28: source--; break;
					case 29: source += WorldMap.columns; break;
					case 30: source -= WorldMap.columns; break;
					case 31: source = (short)(source + WorldMap.columns + 1); break;
					case 32: source = (short)(source + WorldMap.columns - 1); break;
					case 33: source = (short)(source - WorldMap.columns + 1); break;
					case 34: source = (short)(source - WorldMap.columns - 1); break;
				}
				break;

			default:
				return;
		}

		// Nothing happens in mode 0. Outside expert and master modes, or once every relic is
		// found, outcome becomes 1, a popup spawns at the cell's pixel position and the cell is
		// cleared. Otherwise a note on the missing relics is shown, and clearing goalNoteReady
		// keeps it from repeating.
		if (GameFlow.mode != 0)
		{
			if (GameFlow.mode != Options.modeExpert && GameFlow.mode != Options.modeMaster || ScoreTracker.relicsFound >= ScoreTracker.relicsTotal)
			{ 
				GameFlow.outcome = 1;
				World.popups.spawn(World.frame, 1, 0, ((source%WorldMap.columns)*WorldMap.cellWidth), ((source/WorldMap.columns)*WorldMap.cellHeight), 2, null);
				clearCell(source);
				return;
			}

			if (WorldMap.goalNoteReady)
			{
				// With relicKinds of length 5 and 3 found, the note uses missingRelicKeys[1] = 140
				// and {NUMBER} becomes 2.
				StringBuffer buf = new StringBuffer(GameCanvas2.instance.getText(missingRelicKeys[ScoreTracker.relicKinds.length-ScoreTracker.relicsFound-1]) + 
					GameCanvas2.instance.getText(143));
				WrappedText.replaceAll(buf, "{NUMBER}", String.valueOf(ScoreTracker.relicKinds.length-ScoreTracker.relicsFound));

				Dialog.show(1, buf.toString());
                WorldMap.goalNoteReady = false;
			}
		}
	}

	/**
	 * Marks a cell empty by setting cellStates to -5 and actions to -2, first removing the
	 * World.grid sprite whose slot cellStates holds. For actions -2, 25 and 26 no sprite is
	 * touched, so clearing a cell that is already cleared only rewrites those two values.
	 */
	static void clearCell(int source)
	{
		if (WorldMap.actions[source] != -2 && WorldMap.actions[source] != 25 && WorldMap.actions[source] != 26)
		{
			// unlink the sprite from the grid and put its slot on the free list
			SpriteGrid g = World.grid;
			short id = WorldMap.cellStates[source];

			// Doubly linked unlink: firstUsed or lastUsed moves when the sprite sits at an end,
			// and firstChanged skips past it if it pointed here.
			short prev = g.prevLink[id];
			short next = g.nextLink[id];

			if (g.firstChanged == id)
				g.firstChanged = next;

			if (prev >= 0) g.nextLink[prev] = next;
			else g.firstUsed = next;

			if (next >= 0) g.prevLink[next] = prev;
			else g.lastUsed = prev;

			// The freed slot goes on the front of the free list, which reuses nextLink as its
			// link.
			g.nextLink[id] = (short)g.freeHead;
			g.freeHead = id;

			if (g.indexed)
				for (int i = 0; i < g.visibleCount; i++)
					if (g.visibleList[i] == id)
					{
						g.visibleCount--;
						// Later entries shift down one, so the visible order is kept.
						System.arraycopy(g.visibleList, i+1, g.visibleList, i, g.visibleCount - i);

						// Unless a full redraw is already pending, only the part of the sprite's
						// frame inside the dirty window is repainted from the tiles.
						if (!g.dirty)
						{
							// packed holds x in bits 17 to 31, signed y in bits 2 to 16 and the
							// frame in bits 0 to 1: x 10, y 5, frame 1 packs to 1310741 and
							// decodes back the same way.
							int pos = g.packed[id];
							int x0 = (pos>>17);
							int y0 = (short)(pos>>1)>>1;
							int f = pos&3;

							int dirtyRight = g.dirtyX + g.width;
							int dirtyBottom = g.dirtyY + g.height;

							int left = Math.max(x0, g.dirtyX);
							int top = Math.max(y0, g.dirtyY);

							Sprite spr = g.sprites[id];

							// Clipped to the window's right and bottom edges: a sprite at x 100
							// with width 32, in a window ending at 120, gives w 20.
							int w = Math.min(x0 + spr.frameWidth(f), dirtyRight) - left;
							int h = Math.min(y0 + spr.frameHeight(f), dirtyBottom) - top;

							g.drawTiled(left, top, w, h);
						}
						break;
					}

			// The reference is dropped only after the repaint, which still needs the frame size.
			g.sprites[id] = null;
		}
		WorldMap.cellStates[source] = -5;
		WorldMap.actions[source] = -2;
	}

	/**
	 * Codes 0 to 19 read World.spriteBank at the same index, and 20 to 24 read World.loreBank at
	 * code minus 20. Any other code returns null.
	 */
	static Sprite itemSprite(short action)
	{
		Sprite spr = null;

		switch (action)
		{
			case 0:
				spr = World.spriteBank.get(0);
				break;
			case 1:
				spr = World.spriteBank.get(1);
				break;
			case 2:
				spr = World.spriteBank.get(2);
				break;
			case 3:
				spr = World.spriteBank.get(3);
				break;

			case 4:
				spr = World.spriteBank.get(4);
				break;
			case 5:
				spr = World.spriteBank.get(5);
				break;
			case 6:
				spr = World.spriteBank.get(6);
				break;
			case 7:
				spr = World.spriteBank.get(7);
				break;
			case 8:
				spr = World.spriteBank.get(8);
				break;

			case 9:
				spr = World.spriteBank.get(9);
				break;
			case 10:
				spr = World.spriteBank.get(10);
				break;
			case 11:
				spr = World.spriteBank.get(11);
				break;
			case 12:
				spr = World.spriteBank.get(12);
				break;

			case 13:
				spr = World.spriteBank.get(13);
				break;
			case 14:
				spr = World.spriteBank.get(14);
				break;
			case 15:
				spr = World.spriteBank.get(15);
				break;

			case 16:
				spr = World.spriteBank.get(16);
				break;
			case 17:
				spr = World.spriteBank.get(17);
				break;
			case 18:
				spr = World.spriteBank.get(18);
				break;

			case 19:
				spr = World.spriteBank.get(19);
				break;

			case 20:
				spr = World.loreBank.get(0);
				break;
			case 21:
				spr = World.loreBank.get(1);
				break;
			case 22:
				spr = World.loreBank.get(2);
				break;
			case 23:
				spr = World.loreBank.get(3);
				break;
			case 24:
				spr = World.loreBank.get(4);
				break;
		}
		return spr;
	}
}
